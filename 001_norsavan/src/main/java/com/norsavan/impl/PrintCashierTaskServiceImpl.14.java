package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.PrintShiftScheduleBean;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billshift;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintCashierTaskService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds print tasks as Printerinfo rows with headData serialized as JSON, for the shift report
 * and for the draw bill.
 */
@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {
    Logger logger = LoggerFactory.getLogger(PrintCashierTaskServiceImpl.class);
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private BrandparametersetDao brandparametersetDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BillshiftDao billshiftDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private MembergradeDao membergradeDao;
    /**
     * 打印结班表
     * @throws JsonProcessingException
     */
    @Override
    public PrintShiftScheduleBean printShiftPaymentMing(Billshift shift, Userinfo userinfo, Organizations organizations,
                                                        String computerip, double drawMoney, List<CityPaymentForShift> cityPayments,
                                                        Integer datatype) throws JsonProcessingException {
        // Default labels, replaced below by value3 and value4 of the first brand parameter row
        // when those are non-empty.
        String teaName = "茶位费";
        String serviceName = "服务费";
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null
                && !brandparametersets.get(0).getValue3().equals("")) {
            teaName = brandparametersets.get(0).getValue3();
        }
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null
                && !brandparametersets.get(0).getValue4().equals("")) {
            serviceName = brandparametersets.get(0).getValue4();
        }

        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        // Fixed ids passed to getByPitWithPib to choose which device bindings receive the shift
        // report.
        map.put("pitguid", "1");
        map.put("pibguid", "5");
        map.put("pibguid58", "45");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Object> jMap = new HashMap<>();
        jMap.put("paydate", shift.getPaydate());
        jMap.put("payuser", userinfo.getEpid());
        jMap.put("payshift", shift.getShift());
        jMap.put("isprintsummary", 0);
        // A null datatype is queried as 0.
        jMap.put("datatype", datatype == null ? 0 : datatype);

        ShiftPriceBean shiftPriceBean = new ShiftPriceBean();
        List<ShiftPriceBean> spbList = new ArrayList<>();
        spbList = billshiftDao.getShiftPriceFromV(jMap);
        double turnover = 0;
        double received = 0;
        // Every upgrade row adds its chgamount to turnover, but only rows with isnoshishouflag "1"
        // also add to received. For example, rows of 100 (flag 1) and 50 (flag 0) add 150 to
        // turnover and 100 to received. Each row needs both keys non-null, or toString throws.
        List<Map<String, Object>> mapList = membergradeDao.getMemberShipLevelChgByPmid(jMap);
        if (mapList != null && mapList.size() > 0) {
            for (Map<String, Object> l : mapList) {
                if ("1".equals(l.get("isnoshishouflag").toString()) ) {
                    received += Double.parseDouble(l.get("chgamount").toString());
                }
                turnover += Double.parseDouble(l.get("chgamount").toString());
            }
        }
        // The upgrade sums are applied only when the view returns a row. Otherwise shiftPriceBean
        // stays a fresh bean and the sums are dropped from the totals.
        if (spbList != null && spbList.size() > 0) {
            shiftPriceBean = spbList.get(0);
            //实收加上会员升级的实收部分
            shiftPriceBean.setTurnover(shiftPriceBean.getTurnover() + turnover);
            shiftPriceBean.setReceived(shiftPriceBean.getReceived() + received);

        }
        // The result must carry all four price keys with non-null values, or parsing throws.
        Map<String, Object> map2 = billshiftDao.getSaleOrRealPrice(jMap);
        double tableRealPrice = Double.parseDouble(map2.get("tableRealPrice").toString());
        double memberRealPrice = Double.parseDouble(map2.get("memberRealPrice").toString());
        shiftPriceBean.setBillAverage(Double.parseDouble(map2.get("tableSalePrice").toString()));
        shiftPriceBean.setMemberAverage(Double.parseDouble(map2.get("memberSalePrice").toString()));
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        /**
         * headData 各项数据参数
         */
        Map<String, String> closeshiftinfoMap = new HashMap<>();// 结班信息
        Map<String, String> otherconsumeMap = new HashMap<>();// 其它消费
        Map<String, String> preferentialMap = new HashMap<>();// 优惠信息
        Map<String, String> payinfoMap = new HashMap<>();// 付款信息
        PrintShiftScheduleBean pssb = new PrintShiftScheduleBean();
        // With no bindings the four maps stay empty. The task loop below then has nothing to
        // iterate, so the empty maps are never read.
        if (printerdevicetypebills != null && printerdevicetypebills.size() != 0) {
            List<ShiftPriceBean> shiftPriceBeans = new ArrayList<>();
            logger.info("组装班结表头--->");
            //打印代码 打印班结表
            closeshiftinfoMap = getCloseShiftInfo(shift, userinfo, cityPayments, shiftPriceBean, tableRealPrice, memberRealPrice, sf,
                    null, 0);
            logger.info("组装消费--->");
            otherconsumeMap = getOtherConsumeInfo(shift, teaName, serviceName, null, 0, datatype);

            logger.info("组装付款list--->");
            shiftPriceBeans = billpayDao.getForShiftReport(jMap);
            // Merges the city payments into the shift report rows by pmid. A match adds amount,
            // count and cents to every row with that pmid. An unmatched payment becomes a new row.
            // cityPayments must not be null.
            for (CityPaymentForShift cityPayment : cityPayments) {
                boolean flag = false;
                if (shiftPriceBeans != null && shiftPriceBeans.size() != 0) {
                    for (ShiftPriceBean model : shiftPriceBeans) {
                        if (model.getPmid() == cityPayment.getPmid().intValue()) {
                            model.setAmount(model.getAmount() + cityPayment.getAmount());
                            model.setPayCount(model.getPayCount() + cityPayment.getPaycount());
                            // Storedpay holds the amount in cents as an int: 12.5 becomes 1250.
                            // The cast truncates toward zero, and the same conversion is used at
                            // every storedpay update below.
                            model.setStoredpay((int) (model.getStoredpay() + cityPayment.getAmount() * 100));
                            flag = true;
                        }
                    }
                }
                if (!flag) {
                    ShiftPriceBean pay = new ShiftPriceBean();
                    pay.setAmount(cityPayment.getAmount());
                    pay.setPmname(cityPayment.getPmname());
                    pay.setPmtype(cityPayment.getPmtype());
                    pay.setPayCount(cityPayment.getPaycount());
                    pay.setPaytype(cityPayment.getPaytype());
                    pay.setPmid(cityPayment.getPmid());
                    pay.setStoredpay((int) (cityPayment.getAmount() * 100));
                    shiftPriceBeans.add(pay);
                }
            }
            //会员升级信息
            if (shiftPriceBeans.size() > 0 && mapList.size() > 0) {
                for (Map<String, Object> memberchg : mapList) {
                    boolean flag = false;
                    for (ShiftPriceBean spb : shiftPriceBeans) {
                        if (spb.getPmid() == Integer.parseInt(memberchg.get("chgpmid").toString())) {
                            spb.setAmount(ComputeUtil.add(spb.getAmount(), Double.parseDouble(memberchg.get("chgamount").toString())));
                            spb.setPayCount(spb.getPayCount() + Integer.parseInt(memberchg.get("chgcount").toString()));
                            spb.setStoredpay((int) (spb.getStoredpay() + Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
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
                        pay.setStoredpay((int) (Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                        shiftPriceBeans.add(pay);
                    }
                }
            }else {
                for (Map<String, Object> memberchg : mapList) {
                    ShiftPriceBean pay = new ShiftPriceBean();
                    pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
                    pay.setPmname(memberchg.get("chgpmname").toString());
                    pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
                    pay.setPayCount(Integer.parseInt(memberchg.get("chgcount").toString()));
                    pay.setPaytype(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
                    pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
                    pay.setStoredpay((int) (Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                    shiftPriceBeans.add(pay);
                }
            }

            logger.info("组装优惠--->");
            // These run after both merges, because they read the merged payment list.
            preferentialMap = getPreferentialInfo(shift, shiftPriceBeans, null, 0, datatype);
            logger.info("组装付款--->");
            payinfoMap = getPayInfo(drawMoney, shiftPriceBeans);
        }
        // Without a computer IP no task is queued. pssb is returned exactly as created on both
        // exits.
        if (StringUtils.isBlank(computerip)) {
            return pssb;
        }
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);

            // Only devices with localorremoteflag 1 get a task. PrintDrawBill skips this filter.
            if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
                Printerinfo printerinfo = new Printerinfo();
                printerinfo.setPdguid(printerdevice.getPdguid());
                // A null or empty bypdid falls back to the fixed zero GUID string, so the column
                // is never left empty.
                printerinfo.setBypdguid(
                        printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("") ? printerdevice.getBypdid()
                                : "00000000-0000-0000-0000-000000000000");
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                // Each task gets its own random taskgroup, so tasks from one call are not grouped
                // together.
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setSenderguid(printerdevice.getComputerip());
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
                // The shift report prints the date only, while PrintDrawBill prints a full
                // timestamp.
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
                // Papertype 58 selects the "58"-suffixed entries, and any other value selects the
                // plain ones. The chosen key must be present, or toString throws.
                if (printerdevice.getPapertype() == 58) {
                    headData.setOtherconsume(otherconsumeMap.get("otherconsume58").toString());
                    headData.setPreferential(preferentialMap.get("preferential58").toString());
                    headData.setPayinfo(payinfoMap.get("payinfo58").toString());
                    headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo58").toString());
                } else {
                    headData.setOtherconsume(otherconsumeMap.get("otherconsume").toString());
                    headData.setPreferential(preferentialMap.get("preferential").toString());
                    headData.setPayinfo(payinfoMap.get("payinfo").toString());
                    headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo").toString());
                }

                headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
                headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
                headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
                headData.setPicdata(1);
                ObjectMapper mapper = new ObjectMapper();
                String headDataStr = mapper.writeValueAsString(headData);
                printerinfo.setHeaddata(headDataStr);
                printerinfo.setDishesdata("");
                // One task row is inserted for each binding whose device matches the computer IP;
                // headData is stored as JSON.
                printerinfoDao.insert(printerinfo);
            }
        }
        return pssb;
    }
    /**
     * Queues one draw-bill print task per binding whose device matches the computer IP. The table,
     * the use user and the pay user must exist, because their fields are read without null checks.
     * The method always returns null.
     */
    @Override
    public String PrintDrawBill(Bill bill, String computerip) throws JsonProcessingException {
        Table table = tableDao.get(bill.getTableid());
        Organizations organizations = cacheService.getOrganizations();
        // A single Printerinfo is reused for every binding, and each field is set again before
        // each insert.
        Printerinfo printerinfo = new Printerinfo();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        // Fixed ids for the draw-bill bindings. They are passed as integers here, where the shift
        // report passes strings.
        map.put("pitguid", 1);
        map.put("pibguid", 6);
        Userinfo useUser = userinfoDao.get(bill.getUseepid());
        Userinfo payUser = userinfoDao.get(bill.getPayuserid());
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);//与上边方法的区别在于此处没有localorremoteflag的筛选，所以都能打印账单
            if (printerdevice == null) {
                continue;
            }
            printerinfo.setPdguid(printerdevice.getPdguid());
            printerinfo.setBypdguid(
                    printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("") ? printerdevice.getBypdid()
                            : "00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());
            HeadData headData = new HeadData();
            headData.setGuid("");
            headData.setBlname("");
            headData.setMember(bill.getMember());
            headData.setTableno(table.getTableno());
            headData.setTablename(table.getTablename());
            headData.setTime(sp.format(new Date()));
            headData.setEpno("");
            headData.setEpname("");
            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            headData.setPostagename(printerdevicetypebill.getPibaliasname());
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setBillno(bill.getBillno());
            headData.setUseepno(useUser.getEpno());
            headData.setUseepname(useUser.getEpname());
            headData.setMoneyepno(payUser.getEpno());
            headData.setMoneyepname(payUser.getEpname());
            headData.setOtherconsume("");
            headData.setPreferential("");
            headData.setPayinfo("");
            // The line count printed on the bill comes from the bill's printedlines.
            headData.setCountnum(bill.getPrintedlines());
            headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
            headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
            headData.setCloseshiftinfo("");
            headData.setPicdata(1);
            ObjectMapper mapper = new ObjectMapper();
            String headDataStr = mapper.writeValueAsString(headData);
            printerinfo.setHeaddata(headDataStr);
            printerinfo.setDishesdata("");
            printerinfoDao.insert(printerinfo);
        }
        return null;
    }
}
