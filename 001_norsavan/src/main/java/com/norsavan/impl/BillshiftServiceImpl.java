/*
 * Closes cashier shifts for a store, reprints shift reports, builds the manager's daily inspection
 * view with a business summary and a per-shift payment report, and opens the shift of the built-in
 * epid -999 user. shiftPayment collects the shift's totals from bill payments, member recharges,
 * city payments and withdrawn money. It stores one Billshiftamount row per requested payment
 * method, closes the shift row, prints, and may open a follow-up shift for the same clerk.
 * getManagerInspect and getShiftPaymentInfo both take their discount rows from getExcellent, and
 * getManagerInspect also calls getBusinessSummary through a request map that each step adds keys
 * to. Results are maps with a code, a msg map keyed by a message key with a null value, and on
 * success a list.
 */
package com.norsavan.impl;

import com.norsavan.bean.BillShiftPrintReq;
import com.norsavan.bean.BillShiftReq;
import com.norsavan.bean.BusinessSummaryBean;
import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.LoginBean;
import com.norsavan.bean.ManagerInspectBean;
import com.norsavan.bean.PaymentReq;
import com.norsavan.bean.PrintShiftScheduleBean;
import com.norsavan.bean.ShiftPaymentInfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DataPager;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BillshiftamountDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.GroupprivilegeDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.PrivilegeDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.event.ShiftPaymentEvent;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billshift;
import com.norsavan.model.Billshiftamount;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Daycarryover;
import com.norsavan.model.Groupprivilege;
import com.norsavan.model.ManagerInspect;
import com.norsavan.model.Organizations;
import com.norsavan.model.Payment;
import com.norsavan.model.Periodschemetime;
import com.norsavan.model.Privilege;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillpayService;
import com.norsavan.service.BillshiftService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.KdsService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.LoginService;
import com.norsavan.service.PrintService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class BillshiftServiceImpl implements BillshiftService {
    /**
     * Instance logger; the only call logs a failed payment-list lookup in getShiftPaymentInfo at
     * info level, together with the exception.
     */
    Logger logger = LoggerFactory.getLogger(BillshiftServiceImpl.class);
    @Autowired
    private BillshiftDao billshiftDao;
    @Autowired
    private BillshiftamountDao billshiftamountDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private GroupprivilegeDao groupprivilegeDao;
    @Autowired
    private PrivilegeDao privilegeDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private PaymentDao paymentDao;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private WithdrawmoneyDao withdrawmoneyDao;
    @Autowired
    private BilltableusingDao billtableusingDao;
    @Autowired
    private CityPaymentDao cityPaymentDao;
    @Autowired
    private DaycarryoverDao daycarryoverDao;
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;
    @Autowired
    private PeriodschemetimeDao periodschemetimeDao;
    @Autowired
    private BillrecoverlogDao billrecoverlogDao;
    @Autowired
    private BrandparametersetDao brandparametersetDao;
    @Autowired
    private MembergradeDao membergradeDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private LoginService loginService;
    /**
     * getShiftPaymentInfo gets the per-payment amounts of a shift from this service.
     */
    @Resource(name = "billpayServiceImpl")
    private BillpayService billpayService;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private KdsService kdsService;
    @Autowired
    private PrintService printService;
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Supplies business dates as strings: shiftPayment calls it with 2 for the date of a follow-up
     * shift, while getManagerInspect and getShiftPaymentInfo call it with 3 for the paydate they
     * report on.
     */
    @Autowired
    private CarryOverDateService carryOverDateService;
    /**
     * Used only by shiftPaymentEvent to publish ShiftPaymentEvent instances.
     */
    @Autowired
    private ApplicationEventPublisher eventPublisher;

    /**
     * The next six methods pass straight through to BillshiftDao with no checks of their own.
     */
    public Billshift get(int billshiftid) {
        Billshift billshift = billshiftDao.get(billshiftid);
        return billshift;
    }

    public List<Billshift> getAll() {
        return billshiftDao.getAll();
    }

    public int insert(Billshift billshift) {
        return billshiftDao.insert(billshift);
    }

    public int insertSelective(Billshift billshift) {
        return billshiftDao.insertSelective(billshift);
    }

    public int update(Billshift billshift) {
        return billshiftDao.update(billshift);
    }

    public int updateSelective(Billshift billshift) {
        return billshiftDao.updateSelective(billshift);
    }

    /**
     * Runs in a new transaction of its own (REQUIRES_NEW). It writes rowStart and pageSize into
     * the caller's conditions map, so the count query and the page query see the same filters, and
     * it stores the total on the pager before returning the rows. Example: startRowIndex 20 with
     * pageSize 10 puts rowStart=20 and pageSize=10 into the map.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Billshift> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = billshiftDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        return billshiftDao.searchPage(conditions);
    }

    /**
     * Hands over one shift inside a single transaction. The three validation exits return before
     * anything is written: 1501 with no cached store, 1502 when billshiftid finds no shift, and
     * 1503 when the shift is already closed. After that, the totals are built and stored, the
     * shift row is closed, the report is printed, and then the method either returns (type 0, or
     * when day-over rules block a new shift) or opens a new shift for the same clerk.
     */
    @Transactional
    public Map<String, Object> shiftPayment(BillShiftReq billshiftReq) throws ParseException {
        Map<String, Object> ResultBeanMap = new HashMap<String, Object>();
        Userinfo userinfo = new Userinfo();
        // The clerk is looked up by the request's epno. That clerk's epid, not the shift's
        // useepid, keys every total query below and the new shift.
        userinfo = userinfoDao.getByEpno(billshiftReq.getEpno());
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Daycarryover> daycarryovers = new ArrayList<>();
        // Only the first carry-over row is used, and only for dayvalue when a new shift is opened
        // at the end.
        daycarryovers = daycarryoverDao.getByOrg();
        // Business date given to the follow-up shift. It is also the date on which the clerk's
        // earlier shifts are counted to number that shift.
        String shiftDate = carryOverDateService.getDate(2);
        Organizations organizations = cacheService.getOrganizations();
        // Once the store is known, the KDS is told to clear right away, before the shift checks
        // below. So the clear also happens when the call then ends with 1502 or 1503.
        if (organizations == null) {
            ResultBeanMap.put("code", "1501");
            ResultBeanMap.put("msg", new HashedMap() {{
                put("Thestoredoesnotexist!", null);
            }});
            return ResultBeanMap;
        } else {
            // tell the KDS to clear its data
            kdsService.sayToKdsForClearData(organizations);
        }
        Billshift shift = billshiftDao.get(Integer.valueOf(billshiftReq.getBillshiftid()));
        if (shift == null) {
            ResultBeanMap.put("code", "1502");
            // closeshifttype 1 picks the message addressed to the clerk closing their own shift;
            // any other value picks the one about another clerk. The same choice repeats for every
            // 1503 reply.
            if (billshiftReq.getCloseshifttype() == 1) {
                ResultBeanMap.put("msg", new HashedMap() {{
                    put("Youarenotonduty!", null);
                }});
            } else {
                ResultBeanMap.put("msg", new HashedMap() {{
                    put("Theclerkisnotonduty!", null);
                }});
            }
            return ResultBeanMap;
        } else {
            // active 1 marks a shift that is already closed. The reply is 1503 with an event, and
            // no rows are written.
            if (shift.getActive() == 1) {
                ResultBeanMap.put("code", "1503");
                if (billshiftReq.getCloseshifttype() == 1) {
                    ResultBeanMap.put("msg", new HashedMap() {{
                        put("Youhavealreadyhandedovershift!", null);
                    }});
                } else {
                    ResultBeanMap.put("msg", new HashedMap() {{
                        put("Theclerkhasalreadyhandedovertheshift!", null);
                    }});
                }
                shiftPaymentEvent("1503", billshiftReq, shift);
                return ResultBeanMap;
            }
        }
        int ognid = organizations.getOgnid();
        // One Billshiftamount object is reused for every insert below; only amount, pmid and
        // chackamount change between rows.
        Billshiftamount billshiftamount = new Billshiftamount();
        billshiftamount.setOgnid(ognid);
        billshiftamount.setBillshiftid(Integer.valueOf(billshiftReq.getBillshiftid()));
        // Keys epid, shift, paydate and isprintsummary=0 select this clerk's data for the shift's
        // number and business date. The same map later carries updateType and billshiftid to
        // closeShift.
        Map<String, Object> map = new HashMap<>();
        map.put("epid", userinfo.getEpid());
        map.put("shift", shift.getShift());
        map.put("paydate", shift.getPaydate());
        map.put("isprintsummary", 0);
        List<CityPaymentForShift> cityPayments = cityPaymentDao.getCityPayments(map);
        List<Billpay> list = new ArrayList<Billpay>();
        list = billpayDao.getAmount(map);
        double drawMoney = withdrawmoneyDao.getMoneyByShift(map);
        // When bill payments exist, member-grade rows with chgtype 1 are merged into them. A row
        // whose pmid and pmtype match an entry adds chgamount to that entry; otherwise a new
        // Billpay is appended. Example: an entry with pmid 2, pmtype 3 and 100.00, plus a row with
        // pmid 2, pmtype 3 and chgamount 50, gives 150.00.
        if (list != null && list.size() > 0) {
            List<Map<String, Object>> mgList = membergradeDao.getAmount(map);
            if (mgList != null && mgList.size() > 0) {
                for (Map<String, Object> mg : mgList) {
                    if ("1".equals(mg.get("chgtype").toString()))
                    {
                        // A missing pmid, pmtype or chgamount counts as 0 here, so such a row can
                        // still merge or be appended.
                        int pmid = Integer.parseInt(mg.get("pmid") == null ? "0" : mg.get("pmid").toString());
                        int pmtype = Integer.parseInt(mg.get("pmtype") == null ? "0" : mg.get("pmtype").toString());
                        double chgamount = Double.parseDouble(mg.get("chgamount") == null ? "0" : mg.get("chgamount").toString());
                        boolean exists = false;
                        for (Billpay bp : list) {
                            if (pmid == bp.getPmid() && pmtype == bp.getPmtype()) {
                                bp.setAmount(ComputeUtil.add(bp.getAmount(), chgamount));
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            Billpay pay = new Billpay();
                            pay.setPmid(pmid);
                            pay.setAmount(chgamount);
                            pay.setPmname(mg.get("pmname").toString());
                            pay.setPmtype(pmtype);
                            pay.setIsnoshishouflag(Integer.parseInt(mg.get("isnoshishouflag").toString()));
                            list.add(pay);
                        }
                    }
                }
            }
        } else {
            // With no bill payments, each chgtype 1 member-grade row is appended as its own
            // Billpay, without merging rows that share a pmid.
            List<Map<String, Object>> mgList = membergradeDao.getAmount(map);
            if (mgList != null && mgList.size() > 0) {
                for (Map<String, Object> mg : mgList) {
                    if ("1".equals(mg.get("chgtype").toString()))
                    {
                        Billpay pay = new Billpay();
                        pay.setPmid(Integer.parseInt(mg.get("pmid").toString()));
                        pay.setAmount(Double.parseDouble(mg.get("chgamount").toString()));
                        pay.setPmname(mg.get("pmname").toString());
                        pay.setPmtype(Integer.parseInt(mg.get("pmtype").toString()));
                        list.add(pay);
                    }
                }
            }
        }

        // Each city payment is added to every entry with the same pmid, not just the first, and
        // pmtype is not compared. Only when no entry matches is a new entry appended. Example: an
        // entry with pmid 5 at 20.00 and a city payment with pmid 5 of 30.00 give 50.00.
        for (CityPaymentForShift cityPayment : cityPayments) {
            boolean flag = false;
            if (list != null && list.size() != 0) {
                for (Billpay billpay : list) {
                    if (billpay.getPmid() == cityPayment.getPmid().intValue()) {
                        billpay.setAmount(ComputeUtil.add(billpay.getAmount(), cityPayment.getAmount()));
                        flag = true;
                    }
                }
            }

            if (!flag) {
                Billpay pay = new Billpay();
                pay.setPmid(cityPayment.getPmid());
                pay.setAmount(cityPayment.getAmount());
                pay.setPmname(cityPayment.getPmname());
                pay.setPmtype(cityPayment.getPmtype());
                list.add(pay);
            }
        }

        // withdrawn money is added to the first cash payment (pmtype 1)
        if (drawMoney != 0) {
            // A drawMoney of 0 skips this block. If no entry has pmtype 1, the first pmtype 1
            // Payment from the payment table supplies pmid, type and name for a new entry holding
            // the whole withdrawn amount.
            boolean flag = false;
            for (Billpay billpay : list) {
                if (!flag) {
                    if (billpay.getPmtype() == 1) {
                        flag = true;
                        billpay.setAmount(billpay.getAmount() + drawMoney);
                    }
                }
            }
            if (!flag) {
                Payment payment = paymentDao.getPmtype(1).get(0);
                Billpay pay = new Billpay();
                pay.setAmount(drawMoney);
                pay.setPmid(payment.getPmid());
                pay.setPmtype(payment.getPmtype());
                pay.setPmname(payment.getPmname());
                list.add(pay);
            }

        }


        // Only methods that appear both in the computed list and in the request's paymentdetails
        // are stored. Each matching pair inserts a row with the computed amount and the counted
        // chackamount the clerk entered. A computed method missing from the request gets no row,
        // and a pmid repeated in the request inserts one row per repeat.
        for (Billpay billpay : list) {
            for (int i = 0; i < billshiftReq.getPaymentdetails().size(); i++) {
                if (Objects.equals(billshiftReq.getPaymentdetails().get(i).getPmid(), billpay.getPmid())) {
                    billshiftamount.setAmount(billpay.getAmount());
                    billshiftamount.setPmid(billpay.getPmid());
                    billshiftamount.setChackamount(billshiftReq.getPaymentdetails().get(i).getChackamount());
                    billshiftamountDao.insert(billshiftamount);
                }
            }
        }


        // close the shift
        map.put("updateType", 2);
        // The closeShift query reads billshiftid together with updateType 2 from this map.
        map.put("billshiftid", billshiftReq.getBillshiftid());

        // A count of 0 means no row was closed, and it is answered as an already closed shift. The
        // transaction is marked rollback-only, so the Billshiftamount rows inserted above are
        // discarded, and code 1503 is returned with an event.
        int count = billshiftDao.closeShift(map);
        if (count == 0) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            ResultBeanMap.put("code", "1503");
            if (billshiftReq.getCloseshifttype() == 1) {
                ResultBeanMap.put("msg", new HashedMap() {{
                    put("Youhavealreadyhandedovershift!", null);
                }});
            } else {
                ResultBeanMap.put("msg", new HashedMap() {{
                    put("Theclerkhasalreadyhandedovertheshift!", null);
                }});
            }
            shiftPaymentEvent("1503", billshiftReq, shift);
            return ResultBeanMap;
        }

        // Printing comes after the close. The out time is set only on the in-memory shift used for
        // the printout. Any exception from printing is printed and not rethrown, so the method
        // goes on to build its reply.
        PrintShiftScheduleBean pssb = new PrintShiftScheduleBean();
        try {
            shift.setOuttime(sdf1.format(new Date()));
            // ismang 1 prints the manager layout and keeps the bean it returns for the reply.
            // Otherwise setPrinterInfo's return value is not kept, and pssb stays the empty bean
            // created above.
            if (billshiftReq.getIsmang() == 1) {
                pssb = printService.setPrinterMangInfo(shift, userinfo, organizations, billshiftReq.getComputerip(), billshiftReq.getPaymentdetails(), 0);
            } else {
                printService.setPrinterInfo(shift, userinfo, organizations, billshiftReq.getComputerip(), drawMoney, cityPayments, billshiftReq.getDatatype(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<LoginBean> resultList = new ArrayList<>();
        // type 0: close the shift without opening a new one
        if (billshiftReq.getType() == 0) {
            // Without a computer IP, the print bean goes back to the caller inside an otherwise
            // empty LoginBean. With an IP, the list is empty.
            if (StringUtils.isBlank(billshiftReq.getComputerip())) {
                LoginBean lb = new LoginBean();
                resultList.add(lb);
                resultList.get(0).setPssb(pssb);
            }
            ResultBeanMap.put("list", resultList);
            ResultBeanMap.put("code", "0");
            ResultBeanMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            shiftPaymentEvent("0", billshiftReq, shift);
            return ResultBeanMap;
        }

        // When the scheme's dailytype is 1 and notCloseForDayOver returns a nonzero count, no new
        // shift is opened. The reply is success with the still empty list.
        Periodschemetime periodschemetime = periodschemetimeDao.getOne();
        if (periodschemetime != null && periodschemetime.getDailytype() == 1) {
            int noCloseShift = billshiftDao.notCloseForDayOver();
            if (noCloseShift != 0) {
                ResultBeanMap.put("list", resultList);
                ResultBeanMap.put("code", "0");
                ResultBeanMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
                shiftPaymentEvent("0", billshiftReq, shift);
                return ResultBeanMap;
            }
        }

        // open a new shift for the user
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // The reply mirrors a login: the clerk's privileges are loaded through their privilege
        // groups, and store settings come from the cache and the login service.
        LoginBean loginbean = new LoginBean();
        List<Groupprivilege> groupprivilegesList = new ArrayList<Groupprivilege>();
        groupprivilegesList = groupprivilegeDao.getByEpid(userinfo.getEpid());
        List<Privilege> privileges = new ArrayList<>();
        privileges = privilegeDao.getByPvids(groupprivilegesList);
        loginbean.setUsername(userinfo.getEpname());
        loginbean.setEpno(userinfo.getEpno());
        loginbean.setPrivilegeList(privileges);
        loginbean.setYzorwsh(cacheService.getYzorWeish());
        String date = loginService.getClearDataString();
        loginbean.setConfigmonth(date);
        // Counts the clerk's shifts on shiftDate (query argument 1). The new shift number is that
        // count plus one, so two earlier shifts give shift 3.
        int shiftCount = billshiftDao.getByuseUpid(userinfo.getEpid(), shiftDate, 1);
        Billshift billshiftNew = new Billshift();
        billshiftNew.setUseepid(userinfo.getEpid());
        billshiftNew.setShift(shiftCount + 1);
        billshiftNew.setActive(0);
        billshiftNew.setIntime(sdf1.format(new Date()));
        billshiftNew.setOgnid(organizations.getOgnid());
        billshiftNew.setStid(1);
        billshiftNew.setPaydate(shiftDate);
        // The new shift's billshiftid is read right after this insert, so the code relies on the
        // insert filling the generated id into billshiftNew.
        billshiftDao.insert(billshiftNew);
        loginbean.setBillshiftid(String.valueOf(billshiftNew.getBillshiftid()));
        loginbean.setShift(String.valueOf(billshiftNew.getShift()));
        loginbean.setType(1);
        loginbean.setDatetime(sdf1.format(new Date()));
        loginbean.setPaydate(billshiftNew.getPaydate());
        // Table-usage rows held by this clerk are deleted as the new shift starts.
        billtableusingDao.deleteByUser(userinfo.getEpid());
        // On the clerk's first shift of shiftDate (count 0), printer records are deleted for the
        // server's current day as yyyy-MM-dd, which is not necessarily shiftDate.
        if (shiftCount == 0)
        {
            printerinfoDao.deleteByDate(sf.format(new Date()));
        }

        loginbean.setDayvalue(daycarryovers.get(0).getDayvalue());
        resultList.add(loginbean);

        // As in the type 0 path, the print bean is attached to the first LoginBean when no
        // computer IP is given.
        if (StringUtils.isBlank(billshiftReq.getComputerip()) && resultList.size() > 0) {
            resultList.get(0).setPssb(pssb);
        }


        ResultBeanMap.put("list", resultList);
        ResultBeanMap.put("code", "0");
        ResultBeanMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        // The event carries the shift that was just closed, so its intime becomes the event's
        // begin time; the newly opened shift is not passed.
        shiftPaymentEvent("0", billshiftReq, shift);
        return ResultBeanMap;
    }

    /**
     * Publishes the shift-close event with the result code, the request and the closed shift's
     * start time.
     */
    private void shiftPaymentEvent(String code, BillShiftReq billshiftReq, Billshift shift) throws ParseException {
        ShiftPaymentEvent.ShiftPaymentParams shiftPaymentParams = new ShiftPaymentEvent.ShiftPaymentParams();
        shiftPaymentParams.setCode(code);
        shiftPaymentParams.setBillShiftReq(billshiftReq);
        // intime is parsed as yyyy-MM-dd HH:mm:ss, the format this class writes when it opens
        // shifts. A value that does not parse throws ParseException out of shiftPayment. Under
        // Spring's default rules, that checked exception does not roll back the caller's
        // transaction.
        shiftPaymentParams.setBeginTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(shift.getIntime()));
        eventPublisher.publishEvent(new ShiftPaymentEvent(this, shiftPaymentParams));
    }

    /**
     * Reprints the report of an existing shift without changing any shift data. The request map is
     * converted to a BillShiftPrintReq. Each paymentdetails element is still a raw map after that
     * conversion and is converted to a PaymentReq on its own.
     */
    @Override
    public Map<String, Object> billShiftPrint(Map<String, Object> reqMap) throws Exception {
        // isbuyin and datatype are read from the map as Integer and default to 0 when absent; a
        // value of another type fails the cast.
        int isbuyin = 0;
        if (reqMap.containsKey("isbuyin")) {
            isbuyin = (Integer) reqMap.get("isbuyin");
        }

        BillShiftPrintReq billShiftPrintReq = new BillShiftPrintReq();
        billShiftPrintReq = (BillShiftPrintReq) Utils.mapToObject(reqMap, billShiftPrintReq.getClass());
        List<PaymentReq> paymentReqs = new ArrayList<>();
        if (billShiftPrintReq.getPaymentdetails() != null) {
            for (int i = 0; i < billShiftPrintReq.getPaymentdetails().size(); i++) {
                PaymentReq paymentReq = new PaymentReq();
                paymentReq = (PaymentReq) Utils.mapToObject((Map) billShiftPrintReq.getPaymentdetails().get(i), paymentReq.getClass());
                paymentReqs.add(paymentReq);
            }
        }

        billShiftPrintReq.setPaymentdetails(paymentReqs);
        int datatype = 0;
        if (reqMap.get("datatype") != null) {
            datatype = (Integer) reqMap.get("datatype");
        }
        Organizations organizations = cacheService.getOrganizations();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // As in shiftPayment, the totals are keyed by the epno clerk's epid, combined with the
        // found shift's number and paydate.
        Userinfo userinfo = userinfoDao.getByEpno(billShiftPrintReq.getEpno());
        Billshift billshift = billshiftDao.get(billShiftPrintReq.getBillshiftid());
        // A shift that cannot be found returns code 1 before anything is printed.
        if (billshift == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {{
                put("Noshiftrecordfound", null);
            }});
            return resultMap;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("epid", userinfo.getEpid());
        map.put("shift", billshift.getShift());
        map.put("paydate", billshift.getPaydate());
        map.put("isprintsummary", 0);
        double drawMoney = withdrawmoneyDao.getMoneyByShift(map);
        List<CityPaymentForShift> cityPayments = cityPaymentDao.getCityPayments(map);

        List<PrintShiftScheduleBean> pssbList = new ArrayList<>();


        PrintShiftScheduleBean pssb = new PrintShiftScheduleBean();
        // The printer choice is the same as in shiftPayment, but isbuyin is passed instead of 0.
        // Only the manager layout fills pssb.
        if (billShiftPrintReq.getIsmang() == 1) {
            pssb = printService.setPrinterMangInfo(billshift, userinfo, organizations, billShiftPrintReq.getComputerip(), billShiftPrintReq.getPaymentdetails(), isbuyin);
        } else {
            printService.setPrinterInfo(billshift, userinfo, organizations, billShiftPrintReq.getComputerip(), drawMoney, cityPayments, datatype, isbuyin);
        }

        // The print bean is returned in the list only when no computer IP is given; otherwise the
        // reply holds just code and msg.
        if (StringUtils.isBlank(billShiftPrintReq.getComputerip())) {
            pssbList.add(pssb);
            resultMap.put("list", pssbList);
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        return resultMap;
    }

    @Override
    public String getMaxId() {
        return billshiftDao.getMaxShiftId();
    }

    /**
     * Lists every shift of the current business date for the manager, together with one business
     * summary. reqMap is changed and reused: ognid, paydate and date are added before the query,
     * and useepid and shift are overwritten for each open row. getBusinessSummary therefore
     * receives the last open row's values along with ecotype.
     */
    @Override
    public Map<String, Object> getManagerInspect(Map<String, Object> reqMap) throws ParseException {
        Map<String, Object> resMap = new HashMap<String, Object>();
        List<ManagerInspect> miList = new ArrayList<ManagerInspect>();
        List<ManagerInspectBean> mibList = new ArrayList<ManagerInspectBean>();

        Organizations organizations = cacheService.getOrganizations();
        if (organizations == null) {
            resMap.put("code", "1501");
            resMap.put("msg", new HashedMap() {{
                put("Thestoredoesnotexist!", null);
            }});
            return resMap;
        }
        String paydate = carryOverDateService.getDate(3);
        reqMap.put("ognid", organizations.getOgnid());
        reqMap.put("paydate", paydate);
        reqMap.put("date", paydate);
        mibList = billshiftDao.getManagerInspect(reqMap);
        List<ManagerInspectBean> list = new ArrayList<>();
        // ecotype comes from the first parameter-setting row and decides whether the takeaway rows
        // and figures are produced.
        int ecotype = parametersettingDao.getAll().get(0).getEcotype();
        for (ManagerInspectBean mib : mibList) {
            // Times are cut to their first 19 characters, the yyyy-MM-dd HH:mm:ss part, which
            // drops a trailing fraction such as .0. intime must be at least 19 characters long.
            mib.setIntime(mib.getIntime().substring(0, 19));
            if (!StringUtils.isBlank(mib.getOuttime())) {
                mib.setOuttime(mib.getOuttime().substring(0, 19));
            }
            // A closed shift (active 1) is listed as returned, without a gathering figure or a
            // datatype.
            if (mib.getActive() == 1) {
                list.add(mib);
                continue;
            }
            reqMap.put("useepid", mib.getUseepid());
            reqMap.put("shift", mib.getShift());

            // Gathering is read per clerk and shift number through the useepid and shift just
            // written into reqMap, and formatted to two decimals.
            mib.setGathering(String.format("%.2f", billshiftDao.getGatheringByUseepid(reqMap)));


            // user -999 is the shift for online payments
            if (mib.getUseepid() == -999) {
                // With ecotype 1, the -999 shift is listed twice: first a copy with datatype 2 and
                // its own fixed name, then the original with datatype 1. The copy shares the
                // gathering value computed above.
                if (ecotype == 1) {
                    ManagerInspectBean wmmib = new ManagerInspectBean();
                    BeanUtils.copyProperties(mib, wmmib);
                    wmmib.setEpname("\u5916\u5356\u652f\u4ed8");
                    wmmib.setDatatype(2);
                    list.add(wmmib);
                }
                mib.setEpname("\u7ebf\u4e0a\u652f\u4ed8");
                mib.setDatatype(1);
                list.add(mib);
            } else {
                // Every other clerk's open shift is listed with datatype 0.
                mib.setDatatype(0);
                list.add(mib);
            }
        }
        // ecotype is stored as an int because getBusinessSummary reads it back with an int cast.
        reqMap.put("ecotype", ecotype);
        ManagerInspect mi = new ManagerInspect();
        mi.setBsb(getBusinessSummary(reqMap));
        mi.setMibList(list);
        miList.add(mi);
        resMap.put("list", miList);
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resMap;
    }

    /**
     * Builds the day's summary from reqMap, which must already hold paydate and an Integer
     * ecotype. It writes type, isManagerInspect, datatype, chgtype and ognid into that same map,
     * so the caller's map is changed and those keys reach every later query.
     */
    @Override
    public BusinessSummaryBean getBusinessSummary(Map<String, Object> reqMap) {
        Double recharge = 0.00;
        Double cancelrecharge = 0.00;
        // A city payment above zero adds to recharge; zero or negative adds to cancelrecharge,
        // which is flipped to positive below. Example: 100, -30 and 50 give recharge 150.00 and
        // cancelrecharge -30, reported as 30.00.
        List<CityPayment> cpList = cityPaymentDao.getCitypayment1(reqMap);
        for (CityPayment cp : cpList) {
            if (cp.getAmount() > 0) {
                recharge = recharge + cp.getAmount();
            } else {
                cancelrecharge = cancelrecharge + cp.getAmount();
            }
        }
        // Rounds to two decimals by formatting and parsing the result back.
        recharge = Double.parseDouble(String.format("%.2f", recharge));
        // Zero is kept at 0.00 instead of being negated, because negating 0.0 gives -0.0, which
        // formats as -0.00.
        if (cancelrecharge != 0) {
            cancelrecharge = Double.parseDouble(String.format("%.2f", (-cancelrecharge)));
        } else {
            cancelrecharge = Double.parseDouble(String.format("%.2f", 0.00));
        }
        Double totalamount = 0.00;
        Double totalamount1 = 0.00;
        List<Map<String, Object>> map1 = new ArrayList<>();
        reqMap.put("type", 1);
        reqMap.put("isManagerInspect", 1);
        reqMap.put("datatype", 1);
        map1 = billpayDao.selectCouponForPosReport(reqMap);

        reqMap.put("chgtype", 1);
        List<Map<String, Object>> mapList = membergradeDao.getBusinessdayInfoGPpmtype(reqMap);
        List<Map<String, Object>> list = new ArrayList<>();
        // totalamount starts as the sum of storedOrfreeamount over every coupon or stored-value
        // row. Every member-grade recharge row's amount is then added to it below.
        for (Map<String, Object> map2 : map1) {
            if ((int) map2.get("isnoopentable") == 1)
            {
                totalamount1 = totalamount1 + (Double) map2.get("storedOrfreeamount");
            }
            totalamount = totalamount + (Double) map2.get("storedOrfreeamount");
        }
        if (mapList != null && mapList.size() > 0) {
            for (Map<String, Object> map : mapList) {
                list = map1.stream().filter(i -> i.get("pmid").toString().equals(map.get("pmid").toString()))
                        .collect(Collectors.toList());
                if (list != null && list.size() > 0) {
                    totalamount = totalamount + Double.parseDouble(map.get("amount").toString());
                } else {
                    totalamount = totalamount + Double.parseDouble(map.get("amount").toString());

                }
            }
        }
        // A Billshift with shift -999 and useepid 0 is built only to pass those two values to
        // getExcellent as payshift and payuserid, with datatype 1. excellent sums the two-decimal
        // amount strings getExcellent returns, parsed back.
        Billshift shift = new Billshift();
        shift.setShift(-999);
        shift.setUseepid(0);
        shift.setPaydate(reqMap.get("paydate").toString());
        List<Map<String, Object>> exList = getExcellent(reqMap.get("paydate").toString(), shift, 1);
        Double excellent = 0.00;
        for (Map<String, Object> ex : exList) {
            excellent = excellent + Double.parseDouble(ex.get("amount").toString());
        }

        // The DAO returns the bill totals as numeric strings, which are reformatted to two
        // decimals.
        BusinessSummaryBean bsb = billshiftDao.getBillByPaydate(reqMap);
        bsb.setTotalconsumes(String.format("%.2f", Double.parseDouble(bsb.getTotalconsumes())));
        bsb.setOutstandingamounts(String.format("%.2f", Double.parseDouble(bsb.getOutstandingamounts())));
        bsb.setPayamounts(String.format("%.2f", Double.parseDouble(bsb.getPayamounts())));
        bsb.setRecharge(String.format("%.2f", recharge));
        bsb.setCancelrecharge(String.format("%.2f", cancelrecharge));
        bsb.setTotalamount(String.format("%.2f", totalamount));
        bsb.setExcellent(String.format("%.2f", excellent));
        Map<String, Object> searchMap = new HashMap<>();
        searchMap.put("paydate", reqMap.get("paydate"));
        // The member and table averages use the real prices from getSaleOrRealPrice for the
        // paydate.
        Map<String, Object> map3 = billshiftDao.getSaleOrRealPrice(searchMap);
        bsb.setMemberavg(String.format("%.2f", Double.parseDouble(map3.get("memberRealPrice").toString())));
        bsb.setTableavg(String.format("%.2f", Double.parseDouble(map3.get("tableRealPrice").toString())));

        // Without ecotype 1, wmbsb is a fresh bean, so the takeaway figures below come from its
        // defaults. Those defaults must parse as numbers for the formatting to succeed.
        BusinessSummaryBean wmbsb = new BusinessSummaryBean();
        int ecotype = (int) reqMap.get("ecotype");
        if (ecotype == 1) {
            wmbsb = billshiftDao.getWmBusinessInfo(reqMap);
        }
        bsb.setWmtotalconsumes(String.format("%.2f", Double.valueOf(wmbsb.getWmtotalconsumes())));
        bsb.setWmtotalamount(String.format("%.2f", Double.valueOf(wmbsb.getWmtotalamount())));
        bsb.setWmexcellent(String.format("%.2f", Double.valueOf(wmbsb.getWmexcellent())));
        bsb.setWmbillcounts(wmbsb.getWmbillcounts());
        // The takeaway average is takeaway consumption divided by the takeaway bill count through
        // ComputeUtil.div; for example, 300.00 over 4 bills gives 75.00.
        bsb.setWmbillavg(String.format("%.2f", ComputeUtil.div(Double.valueOf(bsb.getWmtotalconsumes()), bsb.getWmbillcounts())));
        // store totals: in-store plus takeaway
        bsb.setMdtotalconsumes(String.format("%.2f", ComputeUtil.add(Double.valueOf(bsb.getMdtotalconsumes()), Double.valueOf(bsb.getWmtotalconsumes()))));
        // The store total amount adds the takeaway total to the local totalamount, not to a bean
        // field. dailytotalconsumes adds takeaway consumption to totalconsumes, while
        // mdtotalconsumes adds it to the bean's own md figure.
        bsb.setMdtotalamount(String.format("%.2f", ComputeUtil.add(Double.valueOf(totalamount), Double.valueOf(bsb.getWmtotalamount()))));
        bsb.setMdexcellent(String.format("%.2f", ComputeUtil.add(Double.valueOf(bsb.getExcellent()), Double.valueOf(bsb.getWmexcellent()))));
        bsb.setDailytotalconsumes(String.format("%.2f", ComputeUtil.add(Double.valueOf(bsb.getTotalconsumes()), Double.valueOf(bsb.getWmtotalconsumes()))));

        reqMap.put("ognid", cacheService.getOrganizations().getOgnid());
        Double booktotalamount = 0.00;
        List<Map<String, Object>> billpayList = new ArrayList<>();
        // Each stored Billshiftamount row yields two lines: the translated payment name with the
        // booked amount (colour 0), then a handover line with chackamount.
        List<Map<String, Object>> bpList = billshiftDao.getBillshiftamount(reqMap);

        if (bpList != null && bpList.size() > 0) {
            for (Map<String, Object> bpMap : bpList) {
                bpMap.put("pmname", languageDicService.baseDataTranslate("payment", (Integer) bpMap.get("pmid"), bpMap.get("pmname").toString()));
                Map<String, Object> m = new HashMap<>();
                m.put("pmname", bpMap.get("pmname").toString());
                m.put("amount", String.format("%.2f", (Double) bpMap.get("amount")));
                m.put("colortype", 0);
                billpayList.add(m);

                Map<String, Object> m1 = new HashMap<>();
                m1.put("pmname", languageDicService.getMessageSourceName("Accountfor", "\u4ea4\u8d26"));
                m1.put("amount", String.format("%.2f", (Double) bpMap.get("chackamount")));
                // highlight when the handed-over amount differs from the booked amount
                if (!Objects.equals(bpMap.get("amount"), bpMap.get("chackamount"))) {
                    // The boxed values are compared exactly, so 100.0 against 95.0 gives colortype
                    // 1, and equal values give 0.
                    m1.put("colortype", 1);
                } else {
                    m1.put("colortype", 0);
                }
                billpayList.add(m1);
                // The book total sums only the booked amounts, never the handed-over ones.
                booktotalamount = booktotalamount + (Double) bpMap.get("amount");
            }
        }
        bsb.setBooktotalamount(String.format("%.2f", booktotalamount));
        bsb.setBillpayList(billpayList);
        return bsb;
    }

    /**
     * Reports one clerk's shift: recharge and cancel counts, stored and coupon totals, discounts,
     * averages, total gathering and a payment list. reqMap must carry an Integer datatype, epno
     * and billshiftid, and keys are added to it as the queries go. The main queries use the
     * current business date from getDate(3); the recovered-bill query uses the shift's own
     * paydate.
     */
    @Override
    public Map<String, Object> getShiftPaymentInfo(Map<String, Object> reqMap) {
        Map<String, Object> resMap = new HashMap<String, Object>();

        String paydate = carryOverDateService.getDate(3);
        int datatype = (Integer) reqMap.get("datatype");

        // The clerk is found by epno and the shift by billshiftid. Their epid and shift number
        // become payuserid and payshift for the queries.
        Userinfo user = userinfoDao.getByEpno(reqMap.get("epno").toString());
        Billshift shift = billshiftDao.get(Integer.parseInt(reqMap.get("billshiftid").toString()));
        reqMap.put("paydate", paydate);
        reqMap.put("payuserid", user.getEpid());
        reqMap.put("payshift", shift.getShift());
        reqMap.put("datatype", datatype);
        Double recharge = 0.00;
        int rechargecount = 0;
        Double cancelrecharge = 0.00;
        int cancelrechargecount = 0;
        // Here cancelrecharge subtracts the non-positive amounts, so it grows as a positive sum,
        // and each side is counted. Example: 80, -20 and -10 give recharge 80.00 with count 1, and
        // cancelrecharge 30.00 with count 2. An amount of zero counts as a cancel.
        List<CityPayment> cpList = cityPaymentDao.getCitypayment1(reqMap);
        for (CityPayment cp : cpList) {
            if (cp.getAmount() > 0) {
                recharge = recharge + cp.getAmount();
                rechargecount = rechargecount + 1;
            } else {
                cancelrecharge = cancelrecharge - cp.getAmount();
                cancelrechargecount = cancelrechargecount + 1;
            }
        }
        recharge = Double.parseDouble(String.format("%.2f", recharge));
        cancelrecharge = Double.parseDouble(String.format("%.2f", cancelrecharge));
        Double totalamount = 0.00;
        List<Map<String, Object>> map1 = new ArrayList<>();
        reqMap.put("type", 1);
        reqMap.put("date", paydate);
        map1 = billpayDao.selectCouponForPosReport(reqMap);
        reqMap.put("chgtype", 1);
        List<Map<String, Object>> mapList = membergradeDao.getBusinessdayInfoGPpmtype(reqMap);
        List<Map<String, Object>> list = new ArrayList<>();
        // Unlike the summary, every coupon or stored-value row counts here, whatever its
        // isnoopentable flag. Every member-grade row's amount is added afterwards.
        for (Map<String, Object> map2 : map1) {
            totalamount = totalamount + (Double) map2.get("storedOrfreeamount");
        }

        if (mapList != null && mapList.size() > 0) {
            for (Map<String, Object> map : mapList) {
                list = map1.stream().filter(i -> i.get("pmid").toString().equals(map.get("pmid").toString()))
                        .collect(Collectors.toList());
                if (list != null && list.size() > 0) {
                    totalamount = totalamount + Double.parseDouble(map.get("amount").toString());
                } else {
                    totalamount = totalamount + Double.parseDouble(map.get("amount").toString());

                }
            }
        }
        // Unlike the summary, the discount rows here use the real shift and the requested
        // datatype.
        List<Map<String, Object>> exList = getExcellent(paydate, shift, datatype);
        Double excellent = 0.00;
        for (Map<String, Object> ex : exList) {
            excellent = excellent + Double.parseDouble(ex.get("amount").toString());
        }

        ShiftPaymentInfoBean spib = billshiftDao.getShiftPaymentInfo(reqMap);
        double teaAmount = 0;
        double serviceAmount = 0;

        Map<String, Object> jMap = new HashMap<>();
        jMap.put("paydate", shift.getPaydate());
        jMap.put("payshift", shift.getShift());
        jMap.put("payuser", shift.getUseepid());
        jMap.put("isprintsummary", 0);
        jMap.put("datatype", datatype);

        Map<String, Object> teaMap = billDao.getTeaAmountForShiftReport(jMap);
        if (teaMap.get("teaamount") != null) {
            teaAmount = Double.parseDouble(teaMap.get("teaamount").toString());
        }

        Map<String, Object> serviceMap = billDao.getServiceAmountForShiftReport(jMap);
        if (serviceMap.get("serviceamount") != null) {
            serviceAmount = Double.parseDouble(serviceMap.get("serviceamount").toString());
        }


        // The DAO returns takelarges and pettycashs as numeric strings; they are reformatted here
        // and parsed again for the total gathering.
        spib.setTakelarges(String.format("%.2f", Double.parseDouble(spib.getTakelarges())));
        spib.setPettycashs(String.format("%.2f", Double.parseDouble(spib.getPettycashs())));
        spib.setRecharge(String.format("%.2f", recharge));
        spib.setRechargecount(rechargecount);
        spib.setCancelrecharge(String.format("%.2f", cancelrecharge));
        spib.setCancelrechargecount(cancelrechargecount);
        spib.setExcellent(String.format("%.2f", excellent));
        spib.setTotalamount(String.format("%.2f", totalamount));
        Map<String, Object> map = new HashMap<>();
        map.put("payuser", user.getEpid());
        map.put("payshift", shift.getShift());
        map.put("paydate", shift.getPaydate());
        map.put("isprintsummary", 0);
        // the online payment user has no recovered bills
        if (user.getEpid() == -999)
        {
            spib.setPayliness(0);
        } else {
            spib.setPayliness(billrecoverlogDao.getByShift(map));
        }

        spib.setMemberpayavg("0.00");
        Map<String, Object> searchMap = new HashMap<>();
        searchMap.put("paydate", reqMap.get("paydate"));
        // Members and tables each get two averages: the sale price goes into memberavg and
        // tableavg, the real price into memberpayavg and tablepayavg.
        Map<String, Object> map3 = billshiftDao.getSaleOrRealPrice(searchMap);
        spib.setMemberavg(String.format("%.2f", Double.parseDouble(map3.get("memberSalePrice").toString())));
        spib.setMemberpayavg(String.format("%.2f", Double.parseDouble(map3.get("memberRealPrice").toString())));
        spib.setTableavg(String.format("%.2f", Double.parseDouble(map3.get("tableSalePrice").toString())));
        spib.setTablepayavg(String.format("%.2f", Double.parseDouble(map3.get("tableRealPrice").toString())));
        // Total gathering = totalamount + recharge + pettycashs - cancelrecharge - takelarges.
        // Example: 500 + 100 + 50 - 30 - 200 = 420.00.
        spib.setTotalgathering(String.format("%.2f", ComputeUtil.sub(ComputeUtil.sub(ComputeUtil.add(ComputeUtil.add(totalamount, recharge), Double.parseDouble(spib.getPettycashs())), cancelrecharge), Double.parseDouble(spib.getTakelarges()))));


        List<Map<String, Object>> bpMapList = new ArrayList<>();

        // Payment lines come from billpayService for this shift. Only entries with isnoshishouflag
        // 1, paymode 1, pmtype 4, pmid 1 or pmid 1003 are listed. Any exception is logged, and
        // lines added before it stay in the list.
        try {
            Map<String, Object> resmap = billpayService.getAmount(user.getEpno(), Integer.parseInt(reqMap.get("billshiftid").toString()), datatype);
            if (resmap.get("code").toString().equals("0")) {
                List<Billpay> bpList = (List<Billpay>) resmap.get("list");
                for (Billpay bp : bpList) {
                    bp.setPmname(languageDicService.baseDataTranslate("payment", bp.getPmid(), bp.getPmname()));
                    if (bp.getIsnoshishouflag() == 1 || bp.getPaymode() == 1 || bp.getPmtype() == 4 || bp.getPmid() == 1 || bp.getPmid() == 1003) {
                        Map<String, Object> m = new HashMap<>();
                        // pmtype 4 and pmid 1 get the received-amount label. They show amount when
                        // storedpay is 0, and otherwise storedpay divided by 100, so 1250 shows
                        // 12.50. pmid 1003 shows storedsalepay divided by 100, and the rest show
                        // storedpay divided by 100 under the plain name.
                        if (bp.getPmtype() == 4 || bp.getPmid() == 1)
                        {
                            m.put("pmname", bp.getPmname() + languageDicService.getMessageSourceName("Receivedamount", "\u5b9e\u6536"));
                            if (bp.getStoredpay() == 0) {
                                m.put("amount", String.format("%.2f", bp.getAmount()));
                            } else {
                                m.put("amount", String.format("%.2f", bp.getStoredpay() / 100.0));
                            }
                        } else if (bp.getPmid() == 1003)
                        {
                            m.put("pmname", bp.getPmname() + languageDicService.getMessageSourceName("Receivedamount", "\u5b9e\u6536"));
                            m.put("amount", String.format("%.2f", bp.getStoredsalepay() / 100.0));
                        } else {
                            m.put("pmname", bp.getPmname());
                            m.put("amount", String.format("%.2f", bp.getStoredpay() / 100.0));
                        }
                        bpMapList.add(m);

                    }
                }
            }
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
        }

        spib.setPayList(bpMapList);
        spib.setExcList(exList);
        List<ShiftPaymentInfoBean> spibList = new ArrayList<>();
        spibList.add(spib);
        resMap.put("list", spibList);
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resMap;
    }

    /**
     * Returns the discount breakdown for one shift on a date. It lists eight fixed rows from
     * getDiscountForPosReport in a set order, then one row per coupon or stored payment. Names go
     * through the language dictionary with a built-in fallback, and amounts are two-decimal
     * strings.
     */
    @Override
    public List<Map<String, Object>> getExcellent(String paydate, Billshift shift, int datatype) {
        List<Map<String, Object>> bean1s = new ArrayList<Map<String, Object>>();
        Map<String, Object> searchMap = new HashMap<String, Object>();
        searchMap.put("date", paydate);
        searchMap.put("payuserid", shift.getUseepid());
        searchMap.put("payshift", shift.getShift());
        searchMap.put("datatype", datatype);

        Map<String, Object> map = new HashMap<>();
        map = billDao.getDiscountForPosReport(searchMap);

        List<Map<String, Object>> map1 = new ArrayList<>();
        // type 0 and isManagerInspect are added only after the discount query, so they affect only
        // the coupon query.
        searchMap.put("type", 0);
        searchMap.put("isManagerInspect", 1);
        map1 = billpayDao.selectCouponForPosReport(searchMap);
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("pmname", languageDicService.getMessageSourceName("Memberdiscount", "\u4f1a\u5458\u4f18\u60e0"));
        model.put("amount", String.format("%.2f", map.get("pricediffAmount")));
        bean1s.add(model);
        Map<String, Object> model1 = new HashMap<String, Object>();
        model1.put("pmname", languageDicService.getMessageSourceName("Gift", "\u8d60\u9001"));
        model1.put("amount", String.format("%.2f", map.get("freeAmount")));
        bean1s.add(model1);
        Map<String, Object> model22 = new HashMap<String, Object>();
        model22.put("pmname", languageDicService.getMessageSourceName("Fullreductionoffer", "\u6ee1\u51cf\u4f18\u60e0"));
        model22.put("amount", String.format("%.2f", map.get("discountAmount2")));
        bean1s.add(model22);
        Map<String, Object> model21 = new HashMap<String, Object>();
        model21.put("pmname", languageDicService.getMessageSourceName("Specialoffer", "\u7279\u4ef7\u4f18\u60e0"));
        model21.put("amount", String.format("%.2f", map.get("specialoffer")));
        bean1s.add(model21);
        Map<String, Object> model2 = new HashMap<String, Object>();
        model2.put("pmname", languageDicService.getMessageSourceName("Orderdiscount", "\u8ba2\u5355\u6298\u6263"));
        model2.put("amount", String.format("%.2f", map.get("discountAmount1")));
        bean1s.add(model2);
        Map<String, Object> model3 = new HashMap<String, Object>();
        model3.put("pmname", languageDicService.getMessageSourceName("Singleproductdiscount", "\u5355\u54c1\u6298\u6263"));
        model3.put("amount", String.format("%.2f", map.get("dandiscountAmount")));
        bean1s.add(model3);
        Map<String, Object> model4 = new HashMap<String, Object>();
        model4.put("pmname", languageDicService.getMessageSourceName("Wipezero", "\u62b9\u96f6"));
        model4.put("amount", String.format("%.2f", map.get("changeAmount")));
        bean1s.add(model4);
        Map<String, Object> model5 = new HashMap<String, Object>();
        model5.put("pmname", languageDicService.getMessageSourceName("Buyingpreferences", "\u518d\u4e70\u4f18\u60e0"));
        model5.put("amount", String.format("%.2f", map.get("buyAgainAmount")));
        bean1s.add(model5);

        for (Map<String, Object> map2 : map1) {
            map2.put("pmname", languageDicService.baseDataTranslate("payment", (Integer) map2.get("pmid"), map2.get("pmname").toString()));
            Map<String, Object> modelN = new HashMap<>();
            String pmname = "";
            // pmtype 4, pmid 1 and pmid 1003 get the preferential suffix after their translated
            // name; all other payments keep the plain name.
            if ((int) map2.get("pmtype") == 4 || (int) map2.get("pmid") == 1) {
                pmname = map2.get("pmname") == null ? "" : (map2.get("pmname").toString() + languageDicService.getMessageSourceName("Preferential", "\u4f18\u60e0"));
            } else if ((int) map2.get("pmid") == 1003) {
                pmname = map2.get("pmname") == null ? "" : (map2.get("pmname").toString() + languageDicService.getMessageSourceName("Preferential", "\u4f18\u60e0"));
            } else {
                pmname = map2.get("pmname") == null ? "" : map2.get("pmname").toString();
            }
            modelN.put("pmname", pmname);
            modelN.put("amount", String.format("%.2f", (Double) map2.get("storedOrfreeamount")));
            bean1s.add(modelN);
        }
        return bean1s;
    }

    /**
     * The method is synchronized, so callers of this instance run one at a time. The call below is
     * a call within the same object, so it runs in this method's transaction.
     */
    @Override
    @Transactional
    public synchronized Map<String, Object> updateBillShiftShifttype(Map<String, Object> reqMap) {
        return updateBillShiftShifttypeF(reqMap);
    }

    /**
     * Sets the shift's stid from reqMap, using 1 when it is absent, and copies that stid onto the
     * open -999 shift if there is one. A missing shift still returns code 0, with the not-found
     * message.
     */
    @Transactional
    public Map<String, Object> updateBillShiftShifttypeF(Map<String, Object> reqMap) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        Integer billshiftid = Integer.parseInt(reqMap.get("billshiftid").toString());
        Billshift billshift = billshiftDao.get(billshiftid);
        if (billshift == null) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Noshiftrecordfound", null);
            }});
            return resultMap;
        }
        // updateSelective is given the whole loaded row, with only stid changed.
        billshift.setStid(reqMap.get("stid") == null ? 1 : Integer.parseInt(reqMap.get("stid").toString()));
        billshiftDao.updateSelective(billshift);

        // keep the open online payment shift in step
        Billshift wxBillshift = billshiftDao.isNotCloseShift(-999);
        if (wxBillshift != null) {
            wxBillshift.setStid(billshift.getStid());
            billshiftDao.updateSelective(wxBillshift);
        }
        return resultMap;
    }

    /**
     * Opens the shift of the built-in online payment user (epid -999) on the given business date.
     * An open shift of that user is returned as it is, so repeated calls open only one shift.
     */
    @Override
    public synchronized Billshift openShift(Organizations organizations, String date) {
        // An open -999 shift is returned without any change to its paydate or stid. Because the
        // method is synchronized, two callers on this instance cannot both find none and each
        // insert a shift.
        Billshift billshift = billshiftDao.isNotCloseShift(-999);
        if (billshift != null) {
            return billshift;
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 班次号为当天已交班次数加1
        int shiftCount = billshiftDao.getByuseUpid(-999, date, 1);
        // organizations is dereferenced for ognid, so it must not be null. The new shift starts
        // open (active 0) with stid 1 on the given date.
        billshift = new Billshift();
        billshift.setUseepid(-999);
        billshift.setShift(shiftCount + 1);
        billshift.setActive(0);
        billshift.setIntime(sdf1.format(new Date()));
        billshift.setOgnid(organizations.getOgnid());
        billshift.setPaydate(date);
        billshift.setStid(1);
        billshiftDao.insert(billshift);
        return billshift;
    }
}
