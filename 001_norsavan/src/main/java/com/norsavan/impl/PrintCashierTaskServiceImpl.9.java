package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintCashierTaskService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService{

    Logger logger = LoggerFactory.getLogger(PrintCashierTaskServiceImpl.class);

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private  PrinterinfoDao printerinfoDao;

    @Resource(name="billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Autowired
    private BrandparametersetDao brandparametersetDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private BillshiftDao billshiftDao;


    @Autowired
    private BillpayDao billpayDao;

    @Autowired
    private CityPaymentDao cityPaymentDao;

    @Autowired
    private MembergradeDao membergradeDao;

    @Autowired
    private WithdrawmoneyDao withdrawmoneyDao;


    /**
     * 打印班结表
     */
    @Override
    public Map<String, Object> printerShiftSummary(Map<String, Object> reqMap) throws JsonProcessingException {
        Map<String, Object> resMap = new HashMap<>();

        Organizations organizations = cacheService.getOrganizations();
        // The computerip key is required. toString on a missing key throws NullPointerException.
        String computerip=reqMap.get("computerip").toString();

        // The business date from billPriceService is applied to the shift and to every query
        // below.
        String paydate=billPriceService.getDate();
        Userinfo userinfo =new Userinfo();

        // The epno must match a user. The epid, epno and epname of that user are used below.
        userinfo=userinfoDao.getByEpno(reqMap.get("epno").toString());

        // Printing requires the current user to have an open shift. Otherwise the call returns
        // with the closed-shift message and queues nothing.
        Billshift shift = billshiftDao.isNotCloseShift(userinfo.getEpid()); // 是否关班
        if(shift == null){
            resMap.put("code","0");
            resMap.put("msg","打印失败，您已关班请重新开班！");
            return resMap;
        }
        shift.setPaydate(paydate);
        reqMap.put("paydate",paydate);

        List<Map<String, Object>> userList =billshiftDao.getAllCloseShiftUserid(reqMap);
        if (userList == null || userList.size() == 0) {
            resMap.put("code","0");
            resMap.put("msg","打印失败，没有交班数据！");
            return resMap;
        }
        // Shift numbers are grouped by useepid: rows (A,1), (A,2), (B,1) give {A:[1,2], B:[1]}. A
        // repeated row adds the same shift twice.
        Map<String, List<Integer>> userMap = new HashMap<>();
        for (Map<String, Object> m :userList){
            if(userMap.containsKey(m.get("useepid").toString())){
                userMap.get(m.get("useepid").toString()).add(Integer.parseInt(m.get("shift").toString()));
            }else{
                List<Integer> lt = new ArrayList<>();
                lt.add(Integer.parseInt(m.get("shift").toString()));
                userMap.put(m.get("useepid").toString(),lt);
            }
        }

        // The reqMap and jMap queries are filtered by the same paydate, user shift map and
        // isprintsummary flag.
        reqMap.put("usershiftList",userMap);
        reqMap.put("isprintsummary",1);

        double drawMoney = withdrawmoneyDao.getMoneyByShift(reqMap); // 提款
        List<CityPaymentForShift> cityPayments = cityPaymentDao.getCityPayments(reqMap);

        String teaName = "茶位费";String serviceName = "服务费";
        List<Brandparameterset> brandparametersets=brandparametersetDao.getAll(); // 品牌参数设置
        // Only the first brand parameter row is consulted. A non-empty value3 or value4 replaces
        // the default tea or service fee label.
        if(brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")){
            teaName = brandparametersets.get(0).getValue3();
        }
        if(brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")){
            serviceName = brandparametersets.get(0).getValue4();
        }

        List<Printerdevicetypebill> printerdevicetypebills=new ArrayList<Printerdevicetypebill>();

        // The lookup keys for getByPitWithPib are fixed here, not taken from the request.
        Map<String, Object> map=new HashMap<>();
        map.put("pitguid", "1");
        map.put("pibguid", "29");
        map.put("pibguid58", "69");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Object> jMap = new HashMap<>();
        jMap.put("paydate",paydate);
        jMap.put("usershiftList",userMap);
        jMap.put("isprintsummary",1);

        ShiftPriceBean shiftPriceBean = new ShiftPriceBean();
        List<ShiftPriceBean> spbList = new ArrayList<>();
        // 获取班结表头信息
        if (userList != null && userList.size() > 0) {
            Map<String, Object> reqM = new HashMap<>();
            reqM.put("paydate",paydate);
            for (Map<String, Object> m :userList){
                reqM.put("payuser",m.get("useepid").toString());
                reqM.put("payshift",m.get("shift").toString());
                List<ShiftPriceBean> spb = new ArrayList<>();
                spb = billshiftDao.getShiftPriceFromV(reqM);
                if (spb != null && spb.size() > 0) {
                    spbList.add(spb.get(0));
                }
            }
        }

        // 动态统计数据
        double turnover = 0;
        double received = 0;
        int billcount = 0;
        double billAverage = 0;
        int member = 0;
        double memberAverage = 0;
        double billReceivedAverage1 = 0;
        double memberReceivedAverage1 = 0;
        int counterCount = 0;
        if (spbList != null && spbList.size() > 0) {
            // The first shift's bean is reused as the total, so any fields not summed below keep
            // that shift's values. If spbList is empty, the blank bean from above is used.
            shiftPriceBean = spbList.get(0);
            for (ShiftPriceBean spb:spbList){
                turnover += spb.getTurnover();
                received += spb.getReceived();
                billcount += spb.getBillcount();
                billAverage += spb.getBillAverage();
                member += spb.getMember();
                memberAverage += spb.getMemberAverage();
                billReceivedAverage1 += spb.getBillReceivedAverage();
                memberReceivedAverage1 += spb.getMemberReceivedAverage();
                counterCount += spb.getCounterCount();
            }
            shiftPriceBean.setTurnover(turnover);
            shiftPriceBean.setReceived(received);
            shiftPriceBean.setBillcount(billcount);
            shiftPriceBean.setBillAverage(ComputeUtil.div(turnover,billcount));
            shiftPriceBean.setMember(member);
            shiftPriceBean.setMemberAverage(ComputeUtil.div(turnover,member));
            shiftPriceBean.setCounterCount(counterCount);

        }

        // 获取台单实收，台单销售、会员实收，会员销售
        Map<String, Object> map2 = billshiftDao.getSaleOrRealPrice(jMap);
        // The map2 result must hold all four price keys with non-null numeric values, or parsing
        // throws.
        double tableRealPrice = Double.parseDouble(map2.get("tableRealPrice").toString());
        double memberRealPrice = Double.parseDouble(map2.get("memberRealPrice").toString());
        shiftPriceBean.setBillAverage(Double.parseDouble(map2.get("tableSalePrice").toString()));
        shiftPriceBean.setMemberAverage(Double.parseDouble(map2.get("memberSalePrice").toString()));

        printerdevicetypebills= printerdevicetypebillDao.getByPitWithPib(map);

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, String> closeshiftinfoMap = new HashMap<>();
        Map<String, String> otherconsumeMap = new HashMap<>();
        Map<String, String> preferentialMap = new HashMap<>();
        Map<String, String> payinfoMap = new HashMap<>();
        // The four section maps are filled only when bindings exist. The loop below walks the same
        // list, so their lookups happen only after they are filled.
        if (printerdevicetypebills != null && printerdevicetypebills.size() != 0 ) {
            List<ShiftPriceBean> shiftPriceBeans = new ArrayList<>();
            logger.info("组装班结表头--->");
            closeshiftinfoMap = getCloseShiftInfo(shift,userinfo,cityPayments,shiftPriceBean,tableRealPrice,memberRealPrice,sf,userMap,1);
            logger.info("组装消费--->");
            otherconsumeMap = getOtherConsumeInfo(shift,teaName,serviceName,userMap,1, null);
            logger.info("组装付款list--->");
            shiftPriceBeans = billpayDao.getForShiftReport(jMap);

            for (CityPaymentForShift cityPayment : cityPayments){
                boolean flag = false;
                if (shiftPriceBeans != null && shiftPriceBeans.size() != 0){
                    for (ShiftPriceBean model : shiftPriceBeans){
                        // City payments are merged into the billpay line with the same pmid.
                        // Storedpay is kept in hundredths through an int cast that truncates
                        // toward zero, so an amount of 12.5 adds 1250.
                        if (model.getPmid() == cityPayment.getPmid()){
                            model.setAmount(model.getAmount() + cityPayment.getAmount());
                            model.setPayCount(model.getPayCount() + cityPayment.getPaycount());
                            model.setStoredpay((int)(model.getStoredpay() + cityPayment.getAmount() * 100));
                            flag = true;
                        }
                    }
                }
                // A city payment whose pmid matched no existing line becomes a new payment line,
                // so each of its pmids appears in the list at least once.
                if(! flag){
                    ShiftPriceBean pay = new ShiftPriceBean();
                    pay.setAmount(cityPayment.getAmount());
                    pay.setPmname(cityPayment.getPmname());
                    pay.setPmtype(cityPayment.getPmtype());
                    pay.setPayCount(cityPayment.getPaycount());
                    pay.setPaytype(cityPayment.getPaytype());
                    pay.setPmid(cityPayment.getPmid());
                    pay.setStoredpay((int)(cityPayment.getAmount() * 100));
                    shiftPriceBeans.add(pay);
                }
            }

            // Membership level changes are merged after the city payments and before
            // getPreferentialInfo and getPayInfo, so both of those see billpay, city and
            // level-change amounts combined.
            List<Map<String, Object>> mapList = membergradeDao.getMemberShipLevelChgByPmid(jMap);
            // When either list is empty, the else branch appends every change row as its own line
            // with no pmid matching. If mapList is empty, nothing is added.
            if (shiftPriceBeans.size() > 0 && mapList.size() > 0) {
                for (Map<String, Object> memberchg : mapList) {
                    boolean flag = false;
                    for (ShiftPriceBean spb : shiftPriceBeans) {
                        // Each chg* column must be present and numeric. A missing key throws
                        // NullPointerException, and a non-numeric value throws
                        // NumberFormatException.
                        if (spb.getPmid() == Integer.parseInt(memberchg.get("chgpmid").toString())) {
                            spb.setAmount(ComputeUtil.add(spb.getAmount(), Double.parseDouble(memberchg.get("chgamount").toString())));
                            spb.setPayCount(spb.getPayCount() + Integer.parseInt(memberchg.get("chgcount").toString()));
                            spb.setStoredpay((int)( spb.getStoredpay() + Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                            flag = true;
                        }
                    }

                    if (!flag) {
                        ShiftPriceBean pay = new ShiftPriceBean();
                        pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
                        pay.setPmname(memberchg.get("chgpmname").toString());
                        pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
                        pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
                        pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
                        pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
                        pay.setStoredpay((int)(Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                        shiftPriceBeans.add(pay);
                    }
                }
            } else {
                for (Map<String, Object> memberchg : mapList) {
                    ShiftPriceBean pay = new ShiftPriceBean();
                    pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
                    pay.setPmname(memberchg.get("chgpmname").toString());
                    pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
                    pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
                    pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
                    pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
                    pay.setStoredpay((int)(Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                    shiftPriceBeans.add(pay);
                }
            }

            logger.info("组装优惠--->");
            preferentialMap = getPreferentialInfo(shift,shiftPriceBeans,userMap,1, null);
            logger.info("组装付款--->");
            payinfoMap = getPayInfo(drawMoney,shiftPriceBeans);
        }
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            // The device is matched by the binding's pdguid and the requesting computer's ip. A
            // binding with no matching device produces no task.
            printerdevice=printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);

            if(printerdevice !=null){
                // Only devices with localorremoteflag 1 get a print task. Other devices are
                // skipped without notice.
                if(printerdevice.getLocalorremoteflag() ==1){
                    Printerinfo printerinfo = new Printerinfo();


                    printerinfo.setPdguid(printerdevice.getPdguid());
                    // A null or empty bypdid is written as the fixed GUID instead.
                    printerinfo.setBypdguid(printerdevice.getBypdid() == null||printerdevice.getBypdid().equals("") ?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());//被顶用打印机GUID
                    printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                    printerinfo.setPitguid(printerdevicetypebill.getPitguid());

                    // Every task gets a new random taskgroup, so each device's task forms its own
                    // group.
                    printerinfo.setTaskgroup(UUID.randomUUID().toString());

                    printerinfo.setSenderguid(printerdevice.getComputerip());   // 发送端

                    printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                    printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                    printerinfo.setInfogroupname("");
                    printerinfo.setStatus(0);

                    printerinfo.setCreatedate(new Date());

                    HeadData headData = new HeadData();
                    headData.setMemberinfo("");
                    headData.setGuid("");
                    headData.setBlname("");
                    headData.setTableno("");
                    headData.setTablename("");
                    headData.setTime(sp.format(new Date()));
                    headData.setEpno(userinfo.getEpno());
                    headData.setEpname(userinfo.getEpname());
                    headData.setTaskname(printerdevicetypebill.getPitaliasname());
                    headData.setPostagename(printerdevicetypebill.getPibaliasname());
                    headData.setTargettableno("");
                    headData.setTargettablename("");
                    headData.setBillno("");
                    headData.setReceivableprice("0");
                    headData.setBusinessfactualincome("0");
                    headData.setMoneyepno(userinfo.getEpno());
                    headData.setMoneyepname(userinfo.getEpname());
                    headData.setUseepno("");
                    headData.setUseepname("");

                    // A paper width of 58 takes the "...58" section strings. Any other width takes
                    // the default strings.
                    if(printerdevice.getPapertype() == 58){
                        headData.setOtherconsume(otherconsumeMap.get("otherconsume58").toString());
                        headData.setPreferential(preferentialMap.get("preferential58").toString());
                        headData.setPayinfo(payinfoMap.get("payinfo58").toString());
                        headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo58").toString());
                    }else{
                        headData.setOtherconsume(otherconsumeMap.get("otherconsume").toString());
                        headData.setPreferential(preferentialMap.get("preferential").toString());
                        headData.setPayinfo(payinfoMap.get("payinfo").toString());
                        headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo").toString());
                    }

                    headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
                    headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
                    headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
                    headData.setPicdata(1);

                    // The header, including all section texts, is stored as JSON in headdata. The
                    // dishes data stays empty for this report.
                    ObjectMapper mapper = new ObjectMapper();

                    String headDataStr = mapper.writeValueAsString(headData);
                    printerinfo.setHeaddata(headDataStr);
                    printerinfo.setDishesdata("");
                    printerinfoDao.insert(printerinfo);
                }

            }
        }
        // Both the success and failure results return code "0", so callers tell them apart by msg.
        // This message is also returned when no device matched and no task was inserted.
        resMap.put("code","0");
        resMap.put("msg","打印成功！");
        return  resMap;
    }


}
