/*
 * Handles employee login at a store terminal. loginS checks the request, the store record and the
 * daily carry-over setting, then finds the employee by number or card and validates them. It may
 * then open a new business day, run day-start housekeeping, check for device-key conflicts, and
 * build a LoginBean with privileges, discount limits and shift data. Results come back as maps
 * whose "code" is "0" on plain success and whose "msg" holds the message text as the only key of a
 * map. Private helpers write into the shared result map and return true when login must stop.
 * Other public methods query or clear per-employee data, or align the system clock with an NTP
 * server.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.LoginBean;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.UDPDatagramSocket;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.ConfigureDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.DeviceinfokeyDao;
import com.norsavan.dao.GroupprivilegeDao;
import com.norsavan.dao.MenuDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.dao.PowergroupDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.PrivilegeDao;
import com.norsavan.dao.SessionblDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Configure;
import com.norsavan.model.Daycarryover;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.EcoSetting;
import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Periodschemetime;
import com.norsavan.model.Powergroup;
import com.norsavan.model.Privilege;
import com.norsavan.model.Property;
import com.norsavan.model.Sessionbl;
import com.norsavan.model.Userinfo;
import com.norsavan.model.YiDing;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillToPropertyService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.EcoService;
import com.norsavan.service.LoginService;
import com.norsavan.service.YiDingService;

import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LoginServiceImpl implements LoginService {
    /**
     * Used by every method here, including the background threads started by WyControl, YdControl
     * and getWebsiteDatetime.
     */
    Logger log = LoggerFactory.getLogger(LoginServiceImpl.class);

    private SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Shared formatter that stamps the intime of shift records created in cashierShiftControl and
     * inlayUserManage.
     */
    private SimpleDateFormat ymdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private GroupprivilegeDao groupprivilegeDao;

    @Autowired
    private BillshiftDao billshiftDao;

    @Autowired
    private PrivilegeDao privilegeDao;

    @Autowired
    private SessionblDao sessionblDao;

    @Autowired
    private OrganizationsDao organizationsDao;

    @Autowired
    private PowergroupDao powergroupDao;

    @Autowired
    private BilltableusingDao billtableusingDao;

    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Autowired
    private DeviceinfokeyDao deviceinfokeyDao;


    @Autowired
    private ConfigureDao configureDao;

    @Autowired
    private DaycarryoverDao daycarryoverDao;

    /**
     * Injected by bean name, so the bean registered as billPriceServiceImpl is used even if other
     * BillPriceService beans exist; YdControl uses it to get the current price-time id.
     */
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Autowired
    private ParametersettingDao parametersettingDao;

    @Autowired
    private EcoService ecoService;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private MenuDao menuDao;

    /**
     * Injected by bean name; WyControl calls billToProperty on it from a background thread.
     */
    @Resource(name = "billToPropertyServiceImpl")
    private BillToPropertyService billToPropertyService;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private YiDingDao yiDingDao;

    @Autowired
    private YiDingService yiDingService;

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Autowired
    private PeriodschemetimeDao periodschemetimeDao;

    /**
     * Used only by login, to fetch this service through the container rather than calling it
     * directly.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private BilllistDao billlistDao;

    /**
     * 登录
     *
     * @param reqMap useType=0|1|2  0是用工号登录  1是用刷卡登录,2移动收银登录,
     *               loginNo=1  password=1  cardNo=aaaaa
     * @return
     * @throws Exception
     */
    public synchronized Map<String, Object> login(Map<String, Object> reqMap) throws Exception {
        // Fetching the bean from the context sends the call through the Spring proxy, so the
        // @Transactional on loginS takes effect; a plain this.loginS call would skip the proxy and
        // run without a transaction. The synchronized modifier serialises logins on this
        // singleton, so two terminals cannot create shifts or day records at the same time.
        return applicationContext.getBean("loginServiceImpl", LoginService.class).loginS(reqMap);
    }

    @Override
    @Transactional
    public Map<String, Object> loginS(Map<String, Object> reqMap) throws Exception {
        String useType = (String) reqMap.get("useType");// 0是用工号登录  1是用刷卡登录  2移动收银登录
        String loginNo = (String) reqMap.get("loginNo");
        String password = (String) reqMap.get("password");
        String cardNo = (String) reqMap.get("cardNo");
        String snKey = (String) reqMap.get("snKey");
        String type = (String) reqMap.get("type");// 1启动时登录，2切换登录时登录
        // webUrl is read with toString, so the request must carry it; it is only passed on to the
        // bill upload in WyControl.
        String webUrl = reqMap.get("webUrl").toString();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // Starts as success; every failure branch below overwrites both code and msg before
        // returning, and warning branches such as 7003 overwrite them but let login continue.
        resultMap.put("code", "0");
        // The message is stored as the sole key of an anonymous map whose value is null; every
        // response in this class uses that same shape.
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        // Rejects only when both identifiers are empty; useType then decides which one is actually
        // used, so useType 0 with only cardNo passes here and is looked up by an empty employee
        // number.
        if (StringUtils.isEmpty(loginNo) && StringUtils.isEmpty(cardNo)) {
            resultMap.put("code", "0106");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Loginfailed-requestparametersareincorrect!", null);
                }
            });
            return resultMap;
        }
        // 判断门店数据是否存在
        Organizations organizations = cacheService.getOrganizations();
        if (organizations == null) {
            resultMap.put("code", "0109");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Storedatadoesnotexist,pleasesyncthedatabeforeloggingin", null);
                }
            });
            return resultMap;
        }
        List<Daycarryover> daycarryovers = new ArrayList<Daycarryover>();
        //查询日进位标准
        daycarryovers = daycarryoverDao.getByOrg();
        if (daycarryovers == null || daycarryovers.size() == 0) {
            resultMap.put("code", "0109");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thestorehasnotsetadailycarry-over,andloginisnotallowed.", null);
                }
            });
            return resultMap;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Userinfo userinfo = null;

        // Types 0 and 2 both look up by employee number; type 2 is the mobile cashier login, which
        // also changes session handling and shift stid further down.
        if (useType.equals("0")) {
            userinfo = userinfoDao.getByEpno(loginNo);
        } else if (useType.equals("1")) {
            userinfo = userinfoDao.getByCardNo(cardNo);
        } else if (useType.equals("2")) {
            userinfo = userinfoDao.getByEpno(loginNo);
        } else {
            resultMap.put("code", "0106");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Loginfailed-requestparametersareincorrect!", null);
                }
            });
            return resultMap;
        }

        //登录校验
        if (loginUserValidate(useType, password, resultMap, userinfo)) return resultMap;

        // The shift found for this employee, or null, is shared by startBusiness and
        // cashierShiftControl; null means a new shift will be inserted when the user has the
        // check-out privilege.
        Billshift billshift = billshiftDao.isNotCloseShift(userinfo.getEpid());

        boolean startBusiness = startBusiness(resultMap, sdf, billshift);
        // startBusiness can return true with code 0105 when the store has no day-over record yet
        // but the employee has a shift from another date; that case is let through so
        // cashierShiftControl can handle the carried-over shift.
        if (startBusiness && !Objects.equals(resultMap.get("code"), "0105")) {//开始营业
            return resultMap;
        }
        LoginBean loginbean = new LoginBean();
        List<LoginBean> resultList = new ArrayList<LoginBean>();

        //设置门店参数相关信息
        setOrgAttr(loginbean);

        // dayvalue is compared with today's date in dayOverControl and with shift paydates in
        // cashierShiftControl; businessDate becomes the paydate of newly inserted shifts.
        String dayvalue = carryOverDateService.getDate(1);
        String businessDate = carryOverDateService.getDate(2);

        // Housekeeping runs here before the device-key check, so it happens even when
        // posLoginValidate later refuses this login.
        dayOverControl(webUrl, organizations, sdf, dayvalue, businessDate);
        //pos登录校验
        if (posLoginValidate(snKey, type, resultMap, userinfo)) return resultMap;

        // For mobile logins, session rows for this employee number are removed first;
        // mobilePosControl then inserts or updates the row keyed by the device number.
        if (useType.equals("2")) {
            sessionblDao.deleteByUserno(loginNo);
        }
        //设置折扣比例
        Double pgmaxchange = powergroupDao.getPgmaxchangeByEpid(userinfo.getEpid());
        Powergroup powergroup = powergroupDao.getByEpid(userinfo.getEpid());
        // maxdiscount is left unset when the employee has no power group.
        if (powergroup != null)
            loginbean.setMaxdiscount(powergroup.getDiscountceiling());
        //判断授权用户等级权限
        List<Groupprivilege> groupprivilegesList = new ArrayList<Groupprivilege>();
        groupprivilegesList = groupprivilegeDao.getByEpid(userinfo.getEpid());
        // An employee with no privilege groups is refused with code 1, before any shift is
        // created.
        if (groupprivilegesList == null || groupprivilegesList.size() == 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Insufficientauthority,loginisnotallowed!", null);
                }
            });
            return resultMap;
        }
        //入账
        int isCheckOut = privilegeDao.getIsCheckOut(groupprivilegesList);
        List<Privilege> privileges = privilegeDao.getByPvids(groupprivilegesList);
        //封装相关基础信息
        loginbean.setUsername(userinfo.getEpname());
        loginbean.setEpno(userinfo.getEpno());
        loginbean.setUserPhotoUrl(userinfo.getUserPhotoUrl());
        loginbean.setCardno(userinfo.getEpcardno() == null ? "" : userinfo.getEpcardno());
        loginbean.setPrivilegeList(privileges);
        loginbean.setUsermode(userinfo.getUsermode());
        loginbean.setLanguageid(userinfo.getLanguageid());
        loginbean.setLanguage(userinfo.getLanguage());
        loginbean.setContury(userinfo.getContury());
        // A missing maximum change value is reported as 0.0 rather than null.
        loginbean.setPgmaxchange(pgmaxchange == null ? 0.0 : pgmaxchange);
        loginbean.setGrade(powergroup.getGrade());
        loginbean.setDayvalue(daycarryovers.get(0).getDayvalue());
        loginbean.setChinesemealtype(organizations.getChinesemealtype());

        if (isCheckOut > 0) {
            //收银员班次控制
            if (cashierShiftControl(billshift, useType, snKey, type, resultMap, organizations, daycarryovers, sdf, loginbean, resultList, dayvalue, businessDate, userinfo))
                return resultMap;
        }
        // Overwrites the paydate that cashierShiftControl set from the shift, so a successful
        // login always reports dayvalue.
        loginbean.setPaydate(dayvalue);

        //记录登录，是否需要其他操作
        mobilePosControl(useType, loginNo, cardNo, snKey, userinfo);

        ecoControl(loginbean);
        //返回
        if (!resultList.contains(loginbean)) {
            resultList.add(loginbean);
        }
        resultMap.put("list", resultList);
        //通知pos刷新员工
        UDPDatagramSocket.loginSendMsg(userinfo.getEpno(), snKey);

        log.info(JSON.toJSONString(loginbean));
        return resultMap;
    }

    /**
     * 开始营业
     *
     * @param resultMap
     * @param sdf
     * @param billshift
     * @throws ParseException
     */
    private boolean startBusiness(Map<String, Object> resultMap, SimpleDateFormat sdf, Billshift billshift) throws ParseException {
        SimpleDateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Periodschemetime periodschemetime = periodschemetimeDao.getOne();
        Date date = new Date();
        if (periodschemetime != null && periodschemetime.getDailytype() == 1) {//开启日进位
            // The latest day-over record decides between three cases: none exists (first business
            // day), its status is non-zero (open a new day), or its status is 0 (check how long
            // the day has been open).
            Dayoverdate dayoverdate = daycarryoverDao.getMaxDayOverDate();
            if (dayoverdate != null) {
                if (dayoverdate.getStatus() != 0) {
                    try {
                        log.info("新的一天开始，门店开始营业");
                        String businessDate = sdf.format(date);
                        //判断是否是当天开始营业
                        if (sdf.parse(sdf.format(ymdhms.parse(dayoverdate.getEndtime()))).getTime() - sdf.parse(sdf.format(date)).getTime() == 0) {
                            Dayoverdate newDayoverdate = daycarryoverDao.getByPaydate(businessDate);
                            if (newDayoverdate == null) {
                                Dayoverdate startBusiness = new Dayoverdate();
                                // The id comes from getMaxDayOverDateid before the insert and is
                                // returned to the caller under "id".
                                startBusiness.setId(daycarryoverDao.getMaxDayOverDateid());
                                startBusiness.setPaydate(businessDate);
                                startBusiness.setStarttime(ymdhms.format(date));
                                daycarryoverDao.startBusiness(startBusiness);
                                resultMap.put("id", startBusiness.getId());
                            } else {
                                Dayoverdate startBusiness = new Dayoverdate();
                                startBusiness.setId(daycarryoverDao.getMaxDayOverDateid());
                                // A record with today's paydate already exists, so the new day
                                // takes the next calendar date: that paydate parsed to midnight
                                // plus 86,400,000 ms, then formatted back to yyyy-MM-dd.
                                startBusiness.setPaydate(sdf.format(sdf.parse(newDayoverdate.getPaydate()).getTime() + 24 * 3600 * 1000L));
                                startBusiness.setStarttime(ymdhms.format(date));
                                daycarryoverDao.startBusiness(startBusiness);
                                resultMap.put("id", startBusiness.getId());
                            }
                        } else {
                            Dayoverdate startBusiness = new Dayoverdate();
                            startBusiness.setId(daycarryoverDao.getMaxDayOverDateid());
                            startBusiness.setPaydate(businessDate);
                            startBusiness.setStarttime(ymdhms.format(date));
                            daycarryoverDao.startBusiness(startBusiness);
                            resultMap.put("id", startBusiness.getId());
                        }
                    } catch (ParseException e) {
                        // A parse failure here is printed and swallowed, so login goes on without
                        // opening a new day.
                        e.printStackTrace();
                    }
                } else {
                    // 24 * 3600 * 1000 is 86,400,000 ms; the check fires once the current day
                    // record has been open for at least 24 hours, e.g. started at 08:00 and
                    // logging in at 08:00 the next day.
                    if (new Date().getTime() - ymdhms.parse(dayoverdate.getStarttime()).getTime() >= 24 * 3600 * 1000) {
                        //是否登录前是否完成昨天反结
                        if (billshift == null) {
                            // With no shift for this employee, unpaid bills only give the 7003
                            // warning, while having none stops login with code 1 and asks for the
                            // day to be finished first.
                            if (billlistDao.isHasnotPayBill() > 0) {
                                resultMap.put("code", "7003");
                                resultMap.put("msg", new HashedMap() {
                                    {
                                        put("Storeshavebeenopenformorethan24hours.Pleasecloseintime!", null);
                                    }
                                });
                            } else {
                                resultMap.put("code", "1");
                                resultMap.put("msg", new HashedMap() {
                                    {
                                        put("Yesterdayhasnotyetfinished.Pleasefinishthedaybeforestartingtheclass!", null);
                                    }
                                });
                                return true;
                            }
                        } else {
                            resultMap.put("code", "7003");
                            resultMap.put("msg", new HashedMap() {
                                {
                                    put("Storeshavebeenopenformorethan24hours.Pleasecloseintime!", null);
                                }
                            });
                        }
                    }
                }
            } else {//没有日进位记录就是第一次营业
                // A shift whose paydate is not today must be closed first; returning true skips
                // creating the first day record on this login.
                if (billshift != null && !billshift.getPaydate().equals(sdf.format(date))) {
                    resultMap.put("code", "0105");
                    resultMap.put("msg", new HashedMap() {
                        {
                            put("Notclosedshiftrecordfound,pleasestarttheclosingshiftoperationfirst!", null);
                        }
                    });
                    return true;
                }
                //判断非当前营业班次的班次是否关闭完成
                int noCloseShift = billshiftDao.notCloseForDayOver();
                // Any non-zero count from notCloseForDayOver blocks login before the first day
                // record is written.
                if (noCloseShift != 0) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {
                        {
                            put("Thebusinessdatehasbeenchanged,pleasecloseallshiftsbeforeloggingin!", null);
                        }
                    });
                    return true;
                }
                log.info("门店第一天营业开始");
                // First business day: a record with today's paydate and the current time as start
                // is inserted, and its id is returned under "id".
                Dayoverdate startBusiness = new Dayoverdate();
                startBusiness.setId(daycarryoverDao.getMaxDayOverDateid());
                startBusiness.setPaydate(sdf.format(date));
                startBusiness.setStarttime(ymdhms.format(date));
                daycarryoverDao.startBusiness(startBusiness);
                resultMap.put("id", startBusiness.getId());
            }
        }
        return false;
    }

    /**
     * 收银员班次控制
     *
     * @param billshift
     * @param useType
     * @param snKey
     * @param type
     * @param resultMap
     * @param organizations
     * @param daycarryovers
     * @param sdf
     * @param loginbean
     * @param resultList
     * @param dayvalue
     * @param businessDate
     * @param userinfo
     * @return true:有需要执行不能执行的操作
     * @throws ParseException
     */
    private boolean cashierShiftControl(Billshift billshift, String useType, String snKey, String type, Map<String, Object> resultMap, Organizations organizations
            , List<Daycarryover> daycarryovers, SimpleDateFormat sdf, LoginBean loginbean, List<LoginBean> resultList, String dayvalue, String businessDate, Userinfo userinfo) throws ParseException {
        int shift;
        Periodschemetime periodschemetime = periodschemetimeDao.getOne();
        if (billshift != null) {
            // Carried-over case: the shift's paydate is strictly before dayvalue, so it belongs to
            // an earlier business day; a shift from the same day skips this block and is simply
            // reused.
            if (sdf.parse(billshift.getPaydate()).before(sdf.parse(dayvalue))) {
                loginbean.setBillshiftid(String.valueOf(billshift.getBillshiftid()));
                loginbean.setShift(String.valueOf(billshift.getShift()));
                loginbean.setPaydate(billshift.getPaydate());
                loginbean.setDayvalue(daycarryovers.get(0).getDayvalue());
                // The bean is put in the list here so the 0105 response can show the open shift;
                // loginS later checks the list before adding it again.
                resultList.add(loginbean);
                if (!useType.equals("2")) {
                    if (snKey != null) {
                        // A type other than "1" stores the key with "move" appended;
                        // posLoginValidate later refuses a startup login (type 1) while the stored
                        // key contains "move".
                        if (type != null) {
                            //1是不修改值，
                            if (type.equals("1")) {
                                userinfo.setSnkey(snKey);
                            } else {
                                userinfo.setSnkey(snKey + "move");
                            }
                        } else {
                            userinfo.setSnkey(snKey);
                        }
                        userinfoDao.update(userinfo);
                    }
                    // The empty branch lets login continue when the daily type is set and
                    // startBusiness did not already report 0105; otherwise the response becomes
                    // 0105 with the open shift in the list.
                    if (periodschemetime != null && periodschemetime.getDailytype() != 0 && !Objects.equals(resultMap.get("code"), "0105")) {
                    } else {
                        resultMap.put("list", resultList);
                        resultMap.put("code", "0105");
                        resultMap.put("msg", new HashedMap() {
                            {
                                put("Notclosedshiftrecordfound,pleasestarttheclosingshiftoperationfirst!", null);
                            }
                        });
                        return true;
                    }
                } else {
                    // Mobile logins never get the 0105 stop; a shift with a null or 0 stid is set
                    // to 1 and saved.
                    if (billshift.getStid() == null || billshift.getStid() == 0) {
                        billshift.setStid(1);
                        billshiftDao.update(billshift);
                    }
                }
            }
            loginbean.setPaydate(billshift.getPaydate());
        } else {
            //查看当前班次数
            shift = billshiftDao.getByuseUpid(userinfo.getEpid(), businessDate, 1);
            //班次表的新增字段新增

            billshift = new com.norsavan.model.Billshift();
            billshift.setUseepid(userinfo.getEpid());
            billshift.setShift((shift + 1));
            billshift.setActive(0);
            billshift.setIntime(ymdHms.format(new Date()));
            billshift.setOgnid(organizations.getOgnid());
            billshift.setPaydate(businessDate);
            loginbean.setType(1);
            // Mobile logins start with stid 1; others store null, which the bean reports as 0.
            billshift.setStid("2".equals(useType) ? 1 : null);

            log.info("billshift:" + JSON.toJSONString(billshift));

            // The insert is expected to fill billshiftid, since the bean's billshiftid is read
            // from this object at the end of the method.
            billshiftDao.insert(billshift);
            loginbean.setPaydate(billshift.getPaydate());

            if (!useType.equals("2")) {//非移动收银登录
                billtableusingDao.deleteByUser(userinfo.getEpid());
            } else {
                deviceinfokeyDao.deleteByUser(sdf.format(new Date()));
            }
            //第一个班次登陆，清空库内的所有打印机绑定信息
            if (shift == 0) {
                // A count of 0 means this is the first shift of the day, and printer data is
                // deleted using today's date.
                printerinfoDao.deleteByDate(sdf.format(new Date()));
            }
        }
        loginbean.setStid(billshift.getStid() == null ? 0 : billshift.getStid());//临时退出状态
        //获取营业班次标识，只有当日进位开关开启才起作用,0:营业班次或反结当日营业额，1：反结昨天营业额
        if (periodschemetime != null && periodschemetime.getDailytype() == 1) {
            Integer shiftflag = billshiftDao.getShifttype();
            loginbean.setShiftflag(shiftflag == null ? 0 : shiftflag);
        } else {
            loginbean.setShiftflag(0);
        }
        loginbean.setBillshiftid(String.valueOf(billshift.getBillshiftid()));
        loginbean.setShift(String.valueOf(billshift.getShift()));
        return false;
    }

    /**
     * 电子发票的控制
     *
     * @param loginbean
     */
    private void ecoControl(LoginBean loginbean) {
        // A missing setting turns both flags off by reporting 0.
        EcoSetting ecoSetting = ecoService.getEcoSetting();
        //设置是否开启电子发票、是否开启自动接收电子开票结果
        loginbean.setIsonline(ecoSetting != null ? ecoSetting.getIsonline() : 0);
        loginbean.setIsautoreceive(ecoSetting != null ? ecoSetting.getIsautoreceive() : 0);
    }

    /**
     * 移动整店点餐机登录控制
     *
     * @param useType
     * @param loginNo
     * @param cardNo
     * @param snKey
     * @param userinfo
     */
    private void mobilePosControl(String useType, String loginNo, String cardNo, String snKey, Userinfo userinfo) {
        // In mobile mode cardNo carries the device number: the session row for that device is
        // created if absent, otherwise updated, each time with the employee number and current
        // time.
        if (useType.equals("2")) {
            Sessionbl sessionbl = sessionblDao.get(cardNo);
            if (sessionbl == null) {
                sessionbl = new Sessionbl();
                sessionbl.setDeviceno(cardNo);
                sessionbl.setUserno(loginNo);
                sessionbl.setDltime(new Date());
                sessionblDao.insert(sessionbl);
            } else {
                sessionbl.setUserno(loginNo);
                sessionbl.setDltime(new Date());
                sessionblDao.update(sessionbl);
            }

        } else {
            // Non-mobile logins store the incoming key unchanged and saved, without the "move"
            // suffix that cashierShiftControl may add.
            if (snKey != null) {
                userinfo.setSnkey(snKey);
                userinfoDao.update(userinfo);
            }
        }
    }

    /**
     * 日进位控制
     *
     * @param webUrl
     * @param organizations
     * @param sdf
     * @param dayvalue
     * @param businessDate
     */
    private void dayOverControl(String webUrl, Organizations organizations, SimpleDateFormat sdf, String dayvalue, String businessDate) throws ParseException {
        // Both dates are reduced to midnight, so the work runs only when dayvalue is today's
        // calendar date; YdControl and WyControl start threads and return at once, while
        // inlayUserManage runs inside the caller's transaction.
        if (sdf.parse(dayvalue).getTime() == sdf.parse(sdf.format(new Date())).getTime()) {
            //处理预定超时订单
            YdControl(dayvalue);
            //处理内嵌用户和用户班次表
            inlayUserManage(organizations, sdf, dayvalue, businessDate);
            //账单上传控制
            WyControl(webUrl);
        }
    }

    /**
     * pos登录校验
     *
     * @param snKey
     * @param type
     * @param resultMap
     * @param userinfo
     * @return
     */
    private boolean posLoginValidate(String snKey, String type, Map<String, Object> resultMap, Userinfo userinfo) {
        // Switch login: refused when the stored key is non-empty and differs from the incoming key
        // with every "move" removed (a null incoming key counts as ""), e.g. stored "A" and
        // incoming "Amove" match, while stored "B" does not.
        if (type != null && type.equals("2")) {//切换登录时的处理
            if (userinfo.getSnkey() != null && !userinfo.getSnkey().equals("") && !userinfo.getSnkey().equals(snKey == null ? "" : snKey.replace("move", ""))) {
                resultMap.put("code", "0108");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Theemployeenumberisloggedin", null);
                    }
                });
                return true;
            }
        } else if (type != null && type.equals("1")) {//启动时登录的处理
            // Startup login: refused whenever the stored key contains "move", whatever key is
            // supplied; a null type skips both checks.
            if (userinfo.getSnkey() != null && userinfo.getSnkey().indexOf("move") != -1) {
                resultMap.put("code", "0108");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Theemployeenumberisloggedin", null);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * 登录用户校验
     *
     * @param useType
     * @param password
     * @param resultMap
     * @param userinfo
     * @return
     */
    private boolean loginUserValidate(String useType, String password, Map<String, Object> resultMap, Userinfo userinfo) {
        // A missing user gives 0101 and a user whose status is not 0 gives 0110; both return true
        // so loginS stops.
        if (userinfo == null || userinfo.getStatus() != 0) {
            if (userinfo == null) {
                resultMap.put("code", "0101");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Loginfailed-theuserdoesnotexist!", null);
                    }
                });
            } else {
                resultMap.put("code", "0110");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Userhasbeendisabled!", null);
                    }
                });
            }
            return true;
        }

        //判断是否可以登录
        if (userinfo.getUserstate() == 1) {
            resultMap.put("code", "0104");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Loginfailed-thisuserisnotallowedtologin!", null);
                }
            });
            return true;
        }

        // Card login (type 1) skips the password check; the other types compare Utils.toMd5 of the
        // supplied password with the stored userpwd.
        if (useType.equals("0") || useType.equals("2")) {
            if (!Utils.toMd5(password).equals(userinfo.getUserpwd())) {
                resultMap.put("code", "0103");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("Loginfailed-passwordincorrect!", null);

                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * 内嵌用户和用户班次表
     *
     * @param organizations
     * @param sdf
     * @param dayvalue
     * @param businessDate
     * @throws ParseException
     */
    private void inlayUserManage(Organizations organizations, SimpleDateFormat sdf, String dayvalue, String businessDate) throws ParseException {
        //-999处理，现将原班次关闭，然后开启新的班次
        Billshift billshift = billshiftDao.isNotCloseShift(-999);
        if (billshift != null) {
            if (sdf.parse(billshift.getPaydate()).before(sdf.parse(dayvalue))) {
                Map<String, Object> shiftMap = new HashMap<>();
                shiftMap.put("updateType", 2);
                shiftMap.put("billshiftid", billshift.getBillshiftid());
                int flag = billshiftDao.closeShift(shiftMap);
                log.info("-999用户" + billshift.getPaydate() + "，关班结果：" + (flag > 0 ? "关班成功" : "关班失败"));
                if (flag > 0) {
                    Billshift billshiftNew = new Billshift();
                    billshiftNew.setUseepid(-999);
                    billshiftNew.setShift(1);
                    billshiftNew.setActive(0);
                    billshiftNew.setIntime(ymdHms.format(new Date()));
                    billshiftNew.setOgnid(organizations.getOgnid());
                    billshiftNew.setPaydate(businessDate);
                    billshiftNew.setStid(1);
                    billshiftDao.insert(billshiftNew);
                }
            }
        }
    }

    /**
     * 设置相关信息
     *
     * @param loginbean
     */
    private void setOrgAttr(LoginBean loginbean) {

        SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Parametersetting parametersetting = cacheService.getParameterSetting();
        //是否开启会员支付与会员支付信息获取时间控制
        loginbean.setEcotype(parametersetting == null ? 0 : parametersetting.getEcotype());
        loginbean.setDatetime(sdff.format(new Date()));
        //是否开启一叠纸云
        loginbean.setYzorwsh(cacheService.getYzorWeish());
        //是否开启点餐宝和厨显屏
        loginbean.setKdsstartup(parametersetting == null ? 0 : (Objects.equals(parametersetting.getKds(), 1) && Objects.equals(parametersetting.getKdstype(), 2) ? 1 : 0));
        //清除数据
        loginbean.setConfigmonth(getClearDataString());

        // Missing parameter settings default every flag below to 0; otherwise a value of 0 maps to
        // 0 and any other value to 1, except choosepayment, which is copied as is.
        if (parametersetting == null) {
            loginbean.setShareflag(0);
        } else if (parametersetting.getSqmarley() == 0) {
            loginbean.setShareflag(0);
        } else {
            loginbean.setShareflag(1);
        }
        //是否启闭排队标志
        if (parametersetting == null) {
            loginbean.setQueueflag(0);
        } else if (parametersetting.getQueueflag() == 0) {
            loginbean.setQueueflag(0);
        } else {
            loginbean.setQueueflag(1);
        }
        //是否启用选择支付
        if (parametersetting == null) {
            loginbean.setChoosepayment(0);
        } else {
            loginbean.setChoosepayment(parametersetting.getChoosepayment());
        }
        //是否启用不要奖金
        if (parametersetting == null) {
            loginbean.setByjflag(0);
        } else if (parametersetting.getValue11() == 0) {
            loginbean.setByjflag(0);
        } else {
            loginbean.setByjflag(1);
        }
    }

    /**
     * 物业账单上传
     *
     * @param webUrl
     * @return
     */
    private void WyControl(String webUrl) {
        //账单上传控制控制
        Property property = cacheService.getPropertys();
        //物业账单上传，程序异步执行
        if (property != null) {//是否开启向物业上传账单功能
            log.info("登录，是否开启向物业上传账单功能：" + property.getSwitchs());
            new Thread() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> reqMap = new HashMap<String, Object>();
                        // uploadtype is 2 when switchs is 0, otherwise billAB; billToProperty is
                        // called only when billAB is 2, so a property with billAB 1 gets no upload
                        // at all.
                        if (property.getSwitchs() == 0) {//账单不支持上传
                            reqMap.put("uploadtype", 2);
                        } else {
                            reqMap.put("uploadtype", property.getBillAB());
                        }
                        reqMap.put("webUrl", webUrl);
                        reqMap.put("isContinue", 0);
                        reqMap.put("autoUpload", 1);
                        if (property.getBillAB() == 2) {
                            billToPropertyService.billToProperty(reqMap);
                        }
                    } catch (Exception e) {
                        log.info(e.getMessage(), e);
                        log.info("登录，上传账单到物业时出错！");
                    }
                }
            }.start();
        } else {
            // With no property record, an upload with uploadtype 2 is always requested.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> reqMap = new HashMap<String, Object>();
                        reqMap.put("uploadtype", 2);
                        reqMap.put("webUrl", webUrl);
                        reqMap.put("isContinue", 0);
                        reqMap.put("autoUpload", 1);
                        billToPropertyService.billToProperty(reqMap);
                    } catch (Exception e) {
                        log.info(e.getMessage(), e);
                        log.info("登录，上传账单到物业时出错！");
                    }
                }
            }.start();
        }
    }

    /**
     * 预定超时控制 超期未到预定进入临时桌台
     *
     * @param dayvalue
     * @return
     */
    private void YdControl(String dayvalue) {
        // Runs on its own thread, outside the login transaction; an exception thrown here ends
        // only this thread and is not caught or logged.
        new Thread() {
            @Override
            public void run() {
                //超期未到预定进入临时桌台
                List<Map<String, Object>> tabList = tableDao.getYuDingTables(dayvalue);
                if (tabList != null && tabList.size() > 0) {
                    // The current price-time id is fetched once and stamped onto every table map
                    // before the reservation queries use it.
                    int ptid = billPriceService.getPtidNow(false);
                    for (Map<String, Object> tab : tabList) {
                        tab.put("ptid", ptid);
                        YiDing yd = new YiDing();
                        yd.setResv_order(tab.get("resv_order").toString());
                        yd.setStatus(4);
                        yd.setCancleresvtime(new Date());
                        yiDingDao.updateYiDingOrders(yd);
                        //判断是否转台
                        tab.put("paydate", dayvalue);
                        List<YiDing> ydList = yiDingDao.getYiDingTableOrders(tab);
                        if (ydList != null && ydList.size() > 0) {//未取消完毕
                            Map<String, Object> map = new HashMap<>();
                            // Prefers the reservation's changed table code when it is non-empty,
                            // otherwise its original table code; that table is set to status 3
                            // while other reservations remain, and the table is set to 0 once none
                            // are left.
                            map.put("tableno", ydList.get(0).getChangetable_code() != null && !"".equals(ydList.get(0).getChangetable_code()) ? ydList.get(0).getChangetable_code() : ydList.get(0).getTable_code());
                            map.put("tablestatus", 3);
                            tableDao.updateYuDingTableStatus(map);//修改状态
                        } else {
                            //修改桌台状态为可用
                            Map<String, Object> map = new HashMap<>();
                            map.put("tableno", tab.get("tableno"));
                            map.put("tablestatus", 0);
                            tableDao.updateYuDingTableStatus(map);//修改状态
                        }

                        yiDingService.updateYiDingTable(tab.get("tableno").toString());
                    }
                }
            }
        }.start();

    }

    /**
     * 获取清理数据
     *
     * @return
     */
    @Override
    public String getClearDataString() {
        // Defaults to the "上个月" label; config5 "2" or "3" on the first configure row selects the
        // longer labels, and an empty list or null config5 keeps the default.
        String cleardatastring = "上个月";
        List<Configure> configure = configureDao.query();        //获取config5的值
        if (configure.size() > 0 && configure.get(0).getConfig5() != null) {
            if (configure.get(0).getConfig5().equals("2")) {
                cleardatastring = "两个月";
            }
            if (configure.get(0).getConfig5().equals("3")) {
                cleardatastring = "三个月";
            }
        }
        return cleardatastring;
    }

    @Transactional
    public void getWebsiteDatetime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            log.info("\r\n");
            log.info("---------------------------");
            log.info("修正本地服务器时间事物开启");
            log.info("查询本地环境....");
            log.info("系统时间所设置时区[{}]", TimeZone.getDefault().getDisplayName());
            log.info("访问NTP服务获取互联网时间Begin");
            long getStartTm = System.currentTimeMillis();
            NTPUDPClient timeClient = new NTPUDPClient();
            // 时间服务无应答时超时失败
            timeClient.setDefaultTimeout(10000);
            String timeServerUrl = ConfUtil.getString("ntp.host", "127.0.0.1");
            InetAddress timeServerAddress = InetAddress.getByName(timeServerUrl);
            TimeInfo timeInfo;
            try {
                timeInfo = timeClient.getTime(timeServerAddress);
            } finally {
                // Closing in finally frees the UDP socket even when getTime throws.
                timeClient.close();
            }
            TimeStamp timeStamp = timeInfo.getMessage().getTransmitTimeStamp();
            log.info("访问NTP服务获取互联网时间End,耗时({}ms)", (System.currentTimeMillis() - getStartTm));
            log.info("互联网时间获取结果({})", sdf.format(timeStamp.getDate()));
            log.info("本地服务器时间({})", sdf.format(new Date()));
            log.info("计算本地时间与互联网时间差....");

            long local_time = new Date().getTime();
            // 180,000 ms is three minutes in either direction, e.g. a local clock 200 s ahead
            // gives 200,000 and is corrected, while 120 s behind gives -120,000 and is left alone.
            if (local_time - timeStamp.getTime() > 180000L || local_time - timeStamp.getTime() < -180000L) {
                log.info(String.format("本地时间与互联网时间差前后差超过三分钟,进行修正"));
                String cloudTime = sdf.format(timeStamp.getDate());
                setTime(cloudTime);
                // These lookups only log each site's Date header for comparison after the clock
                // has been set; nothing here reads their results.
                new Thread(() -> {
                    timeTest(WEB_URL2);
                    timeTest(WEB_URL3);
                    timeTest(WEB_URL4);
                    timeTest(WEB_URL5);
                    timeTest(WEB_URL6);
                    timeTest(WEB_URL7);
                }).start();

            } else {
                log.info(String.format("本地时间与互联网时间差前后差小于三分钟,不进行修正"));
            }
        } catch (Exception e) {
            log.info("设置系统时间出错，门店时间({})，原因[{}]", sdf.format(new Date()), e.getMessage());
        }
        log.info("---------------------------\r\n");
    }

    /**
     * Each address is read once, when the class loads, from its configuration key, with the given
     * fallback.
     */
    public static final String WEB_URL2 = ConfUtil.getString("time.web.url2", "http://127.0.0.1/");// 百度网址
    public static final String WEB_URL3 = ConfUtil.getString("time.web.url3", "http://127.0.0.1/");// 淘宝网址
    public static final String WEB_URL4 = ConfUtil.getString("time.web.url4", "http://127.0.0.1/");// 中国科学院国家授时中心
    public static final String WEB_URL5 = ConfUtil.getString("time.web.url5", "http://127.0.0.1/");// 360官网
    public static final String WEB_URL6 = ConfUtil.getString("time.web.url6", "http://127.0.0.1/");
    public static final String WEB_URL7 = ConfUtil.getString("time.web.url7", "http://127.0.0.1/");// 京东

    /**
     * URLConnection.getDate returns the HTTP Date header in milliseconds, or 0 when the header is
     * missing, which is logged as a failure.
     */
    void timeTest(String testUrl) {
        try {
            log.info("\r\n");
            log.info("---------------------------");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            log.info("访问{}获取互联网时间Begin", testUrl);
            long getStartTm = System.currentTimeMillis();
            URL url = new URL(testUrl);// 取得资源对象
            URLConnection uc = url.openConnection();// 生成连接对象
            uc.connect(); // 发出连接
            long ld = uc.getDate(); // 读取网站日期时间
            log.info("访问{}获取互联网时间End,耗时({}ms)", testUrl, (System.currentTimeMillis() - getStartTm));
            if (ld == 0) {
                log.info("{}获取失败", testUrl);
            } else {
                Date date = new Date(ld);
                log.info("{}互联网时间,{}", testUrl, sdf.format(date));
            }
        } catch (Exception e) {
            log.info(e.getMessage());
        }
        log.info("---------------------------");

    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" text; the time part is taken from the first space onward.
     * Windows gets time then date through cmd, while other systems get date -s with yyyyMMdd and
     * then date -s with the time. Exec failures are only logged.
     */
    public void setTime(String time) {
        SimpleDateFormat dateSf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeSf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateSfForLinux = new SimpleDateFormat("yyyyMMdd");
        String cmd = "";
        try {
            String cloudDate = dateSf.format(dateSf.parse(time));
            String cloudTime = timeSf.format(timeSf.parse(time.substring(time.indexOf(" "))));
            String osName = System.getProperty("os.name");
            if (osName.matches("^(?i)Windows.*$")) {// Window 系统
                cmd = "  cmd /c time " + cloudTime;
                Runtime.getRuntime().exec(cmd);
                cmd = " cmd /c date " + cloudDate;
                Runtime.getRuntime().exec(cmd);
            } else {// linux系统
                cloudDate = dateSfForLinux.format(dateSf.parse(time));
                cmd = "  date -s " + cloudDate;
                Runtime.getRuntime().exec(cmd);
                cmd = "  date -s " + cloudTime;
                Runtime.getRuntime().exec(cmd);
            }
            log.info("修正本地服务器时间事物完成");
        } catch (Exception e) {
            log.info("修正本地服务器时间事物失败", e);
        }
    }

    public Map<String, Object> getSnKey(String epno) {
        Map<String, Object> map = new HashMap<>();
        Userinfo userinfo = userinfoDao.getByEpno(epno);
        // On success the stored key itself is the only key of the msg map; a missing user or a
        // null key both give code 1.
        if (userinfo != null && userinfo.getSnkey() != null) {
            String snKey = userinfo.getSnkey();
            map.put("code", "0");
            map.put("msg", new HashedMap() {
                {
                    put(snKey, null);
                }
            });
            return map;
        } else {
            map.put("code", "1");
            map.put("msg", new HashedMap() {
                {
                    put("Nologininformationexists", null);
                }
            });
        }
        return map;
    }

    public Map<String, Object> getRoles(String epno) {
        Map<String, Object> resultMap = new HashMap<>();
        Userinfo userinfo = userinfoDao.getByEpno(epno);
        if (userinfo == null) {
            resultMap.put("code", "0101");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Loginfailed-theuserdoesnotexist!", null);
                }
            });
            return resultMap;
        }
        //判断授权用户等级权限
        List<Groupprivilege> groupprivilegesList = new ArrayList<Groupprivilege>();
        // Unlike loginS, an empty group list is not refused here; it is passed straight to
        // getByPvids.
        groupprivilegesList = groupprivilegeDao.getByEpid(userinfo.getEpid());
        List<Privilege> privileges = new ArrayList<>();
        privileges = privilegeDao.getByPvids(groupprivilegesList);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resultMap.put("list", privileges);
        return resultMap;
    }

    public Map<String, Object> getMaxChange(String epno) {
        Map<String, Object> resultMap = new HashMap<>();
        List<Double> list = new ArrayList<>();
        Userinfo userinfo = userinfoDao.getByEpno(epno);
        if (userinfo == null) {
            resultMap.put("code", "0101");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Loginfailed-theuserdoesnotexist!", null);
                }
            });
            return resultMap;
        }
        Double pgmaxchange = powergroupDao.getPgmaxchangeByEpid(userinfo.getEpid());
        // The list always holds exactly one value, with a null maximum change reported as 0.0.
        list.add(pgmaxchange == null ? 0.0 : pgmaxchange);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resultMap.put("list", list);
        return resultMap;
    }

    public Map<String, Object> logOut(String epno) {
        Map<String, Object> resultMap = new HashMap<>();
        // Reports success whatever cleanSnKey did, including for an unknown employee number.
        userinfoDao.cleanSnKey(epno);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }
}
