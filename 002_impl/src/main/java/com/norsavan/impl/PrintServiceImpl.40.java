package com.norsavan.impl;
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
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);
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
    private BillshiftDao billshiftDao;
    @Autowired
    private MembergradeDao membergradeDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private WithdrawmoneyDao withdrawmoneyDao;
    @Autowired
    private CityPaymentDao cityPaymentDao;
    @Autowired
    private CarryOverDateService carryOverDateService;

    /**
     * Builds one shift summary across every closed shift on the pay date and queues one print job
     * per matching printer. reqMap must contain "computerip" and "epno". The employee must exist
     * and have an open shift. reqMap is changed in place with paydate, usershiftList and
     * isprintsummary.
     */
    public Map<String, Object> printerShiftSummary(Map<String, Object> reqMap) throws Exception {
        Map<String, Object> resMap = new HashMap<>();
        logger.info("多语言打印=====================打印交班汇总信息");
        Organizations organizations = cacheService.getOrganizations();
        String computerip = reqMap.get("computerip").toString();
        String paydate = carryOverDateService.getDate(3);
        Userinfo userinfo = new Userinfo();
        userinfo = userinfoDao.getByEpno(reqMap.get("epno").toString());
        Billshift shift = billshiftDao.isNotCloseShift(userinfo.getEpid());
        if (shift == null) {
            resMap.put("code", "0");
            // The message travels as the map key with a null value. code is "0" on every path, so
            // callers can tell outcomes apart only by that key.
            resMap.put("msg", new HashedMap() {
                {
                    put("Printingfailed,youareoffduty,pleaseopenshiftagain!", null);
                }
            });
            return resMap;
        }
        shift.setPaydate(paydate);
        // paydate must be in reqMap before the closed-shift query, and usershiftList must be added
        // before the withdrawal and city payment queries.
        reqMap.put("paydate", paydate);
        List<Map<String, Object>> userList = billshiftDao.getAllCloseShiftUserid(reqMap);
        if (userList == null || userList.size() == 0) {
            resMap.put("code", "0");
            resMap.put("msg", new HashedMap() {
                {
                    put("Printingfailed,noshiftdata!", null);
                }
            });
            return resMap;
        } else {
            // Groups shift numbers by employee id and keeps duplicates. Rows (A,1), (A,2), (B,1)
            // give {A:[1,2], B:[1]}.
            Map<String, List<Integer>> userMap = new HashMap<>();
            for (Map<String, Object> m : userList) {
                if (userMap.containsKey(m.get("useepid").toString())) {
                    userMap.get(m.get("useepid").toString()).add(Integer.parseInt(m.get("shift").toString()));
                } else {
                    List<Integer> lt = new ArrayList<>();
                    lt.add(Integer.parseInt(m.get("shift").toString()));
                    userMap.put(m.get("useepid").toString(), lt);
                }
            }
            reqMap.put("usershiftList", userMap);
            reqMap.put("isprintsummary", 1);
            double drawMoney = withdrawmoneyDao.getMoneyByShift(reqMap);
            List<CityPaymentForShift> cityPayments = cityPaymentDao.getCityPayments(reqMap);
            String teaName = "茶位费";
            String serviceName = "服务费";
            List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
            // Only the first brand parameter row is read. A null or empty value3 or value4 keeps
            // the default name.
            if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
                teaName = brandparametersets.get(0).getValue3();
            }
            if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
                serviceName = brandparametersets.get(0).getValue4();
            }
            List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pitguid", "1");
            map.put("pibguid", "29");
            map.put("pibguid58", "69");
            // sp gives the date-only header time, and sf with time of day is passed to
            // getCloseShiftInfo.
            SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
            // jMap repeats the filter keys of reqMap for the summary queries, without the caller's
            // other entries.
            Map<String, Object> jMap = new HashMap<>();
            jMap.put("paydate", paydate);
            jMap.put("usershiftList", userMap);
            jMap.put("isprintsummary", 1);
            ShiftPriceBean shiftPriceBean = new ShiftPriceBean();
            List<ShiftPriceBean> spbList = new ArrayList<>();
            if (userList != null && userList.size() > 0) {
                Map<String, Object> reqM = new HashMap<>();
                reqM.put("paydate", paydate);
                // Each employee and shift pair keeps only the first price row, and pairs with no
                // rows are skipped.
                for (Map<String, Object> m : userList) {
                    reqM.put("payuser", m.get("useepid").toString());
                    reqM.put("payshift", m.get("shift").toString());
                    List<ShiftPriceBean> spb = new ArrayList<>();
                    spb = billshiftDao.getShiftPriceFromV(reqM);
                    if (spb != null && spb.size() > 0) {
                        spbList.add(spb.get(0));
                    }
                }
            }
            double turnover = 0;
            double received = 0;
            int billcount = 0;
            int member = 0;
            int counterCount = 0;
            List<Map<String, Object>> mapList = membergradeDao.getMemberShipLevelChgByPmid(jMap);
            if (spbList != null && spbList.size() > 0) {
                // The first shift's bean is the base. Its totals are overwritten with sums over
                // all shifts, while its other fields keep the first shift's values. With no price
                // rows, a blank bean is used and level changes are not added to turnover.
                shiftPriceBean = spbList.get(0);
                for (ShiftPriceBean spb : spbList) {
                    turnover += spb.getTurnover();
                    received += spb.getReceived();
                    billcount += spb.getBillcount();
                    member += spb.getMember();
                    counterCount += spb.getCounterCount();
                }
                shiftPriceBean.setBillcount(billcount);
                shiftPriceBean.setBillAverage(ComputeUtil.div(turnover, billcount));
                shiftPriceBean.setMember(member);
                shiftPriceBean.setMemberAverage(ComputeUtil.div(turnover, member));
                shiftPriceBean.setCounterCount(counterCount);
                for (Map<String, Object> l : mapList) {
                    // Level-change rows add their full chgamount to turnover. They add chgamount *
                    // shishoupercent / 100 to received only when isnoshishouflag is "1" or the
                    // percent is not 100. For example, 200 at 80 adds 160 to received and 200 to
                    // turnover. At 100 with the flag unset, received is unchanged.
                    if ("1".equals(l.get("isnoshishouflag").toString()) || Double.parseDouble(l.get("shishoupercent").toString()) != 100) {
                        received += ComputeUtil.div(ComputeUtil.mul(Double.parseDouble(l.get("chgamount").toString()), Double.parseDouble(l.get("shishoupercent").toString())), 100);
                    }
                    turnover += Double.parseDouble(l.get("chgamount").toString());
                }
                shiftPriceBean.setTurnover(turnover);
                shiftPriceBean.setReceived(received);
            }
            // The result must contain all four price keys, because a missing one makes toString
            // throw.
            Map<String, Object> map2 = billshiftDao.getSaleOrRealPrice(jMap);
            // 桌台的实价
            double tableRealPrice = Double.parseDouble(map2.get("tableRealPrice").toString());
            // 会员消费的实价
            double memberRealPrice = Double.parseDouble(map2.get("memberRealPrice").toString());
            // 桌台客单价
            shiftPriceBean.setBillAverage(Double.parseDouble(map2.get("tableSalePrice").toString()));
            // 会员客单价
            shiftPriceBean.setMemberAverage(Double.parseDouble(map2.get("memberSalePrice").toString()));
            printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Map<String, String> closeshiftinfoMap = new HashMap<String, String>();
            Map<String, String> otherconsumeMap = new HashMap<String, String>();
            Map<String, String> preferentialMap = new HashMap<String, String>();
            Map<String, String> payinfoMap = new HashMap<String, String>();
            Map<String, String> memberinfo = new HashMap<String, String>();
            Map<String, String> payinfoall = new HashMap<String, String>();
            // With no bill types configured these maps stay empty, but the printer loop below then
            // has nothing to iterate, so the empty maps are never read.
            if (printerdevicetypebills != null && printerdevicetypebills.size() != 0) {
                List<ShiftPriceBean> shiftPriceBeans = new ArrayList<ShiftPriceBean>();
                logger.info("组装班结表头--->");
                closeshiftinfoMap = getCloseShiftInfo(null, shift, userinfo, cityPayments, shiftPriceBean, tableRealPrice, memberRealPrice, sf, userMap, 1);
                logger.info("营业收入汇总--->");
                otherconsumeMap = getOtherConsumeInfo(null, shift, teaName, serviceName, userMap, 1, null);
                logger.info("组装付款list--->");
                shiftPriceBeans = billpayDao.getForShiftReport(jMap);
                // 市结处理--------------
                List<CityPaymentForShift> chargecommit = new ArrayList<CityPaymentForShift>();
                List<CityPaymentForShift> canclecommit = new ArrayList<CityPaymentForShift>();
                List<CityPaymentForShift> maincommit = new ArrayList<CityPaymentForShift>();
                // Each city payment is copied into maincommit before being sorted, because the
                // matching loop below changes amount and paycount on the original charge objects.
                // The copies keep the unmatched figures for the payment-method merge. If the copy
                // throws, that payment is missing from maincommit but is still sorted into charge
                // or cancel.
                for (CityPaymentForShift cityPayment : cityPayments) {
                    CityPaymentForShift cityPaymentForShift = new CityPaymentForShift();
                    try {
                        // The converter is registered on the shared BeanUtilsBean instance, so it
                        // applies to every later BeanUtils copy as well. Its null default lets a
                        // null date property copy as null.
                        BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
                        org.apache.commons.beanutils.BeanUtils.copyProperties(cityPaymentForShift, cityPayment);
                        maincommit.add(cityPaymentForShift);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An amount of zero counts as a cancellation, not a charge.
                    if (cityPayment.getAmount() > 0) {
                        chargecommit.add(cityPayment);
                    } else {
                        canclecommit.add(cityPayment);
                    }
                }
                List<CityPaymentForShift> validcommit = new ArrayList<CityPaymentForShift>();
                if (chargecommit.size() > 0) {
                    if (canclecommit.size() > 0) {
                        // A charge is matched to the first cancellation with the same serial
                        // number, the same pmid and the exact opposite amount. Counts are summed
                        // and the amount becomes zero. For example, charge 100 and cancel -100 on
                        // the same serial give 0. A matched charge is then left out, an unmatched
                        // one is kept, and cancellations never reach validcommit. With no charges
                        // at all, validcommit stays empty.
                        for (CityPaymentForShift charge : chargecommit) {
                            boolean isFinded = false;
                            for (CityPaymentForShift cancle : canclecommit) {
                                if (charge.getSerialno().equals(cancle.getSerialno()) && charge.getPmid().intValue() == cancle.getPmid().intValue()
                                        && charge.getAmount().doubleValue() == -cancle.getAmount().doubleValue()) {
                                    charge.setPaycount(charge.getPaycount() + cancle.getPaycount());
                                    charge.setAmount(charge.getAmount() + cancle.getAmount());
                                    if (charge.getAmount() != 0) {
                                        validcommit.add(charge);
                                    }
                                    isFinded = true;
                                    break;
                                }
                            }
                            if (!isFinded) {
                                validcommit.add(charge);
                            }
                        }
                    } else {
                        // validcommit refers to the same list as chargecommit here, not a copy.
                        validcommit = chargecommit;
                    }
                }
                logger.info("充值收款汇总--->");
                memberinfo = getMemberinfo(null, validcommit);
                // 把会员等级变更的金额并入收款方式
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
                            pay.setShishoupercent(Double.parseDouble(memberchg.get("shishoupercent").toString()));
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
                        pay.setStoredpay((int) (Double.parseDouble(memberchg.get("chgamount").toString()) * 100));
                        pay.setShishoupercent(Double.parseDouble(memberchg.get("shishoupercent").toString()));
                        shiftPriceBeans.add(pay);
                    }
                }

                // The discount and payment sections are built before city payments are merged in
                // at the next loop. Only payinfoall sees the merged list, so moving these calls
                // changes what each section prints.
                logger.info("营业优免汇总--->");
                preferentialMap = getPreferentialInfo(null, shift, shiftPriceBeans, userMap, 1, null);
                logger.info("营业收款汇总--->");
                payinfoMap = getPayInfo(null, shiftPriceBeans);
                // 支付方式统计 市结独立合并进收款方式
                for (CityPaymentForShift cityPayment : maincommit) {
                    boolean flag = false;
                    if (shiftPriceBeans == null || !(shiftPriceBeans.size() != 0)) {
                    } else {
                        for (ShiftPriceBean model : shiftPriceBeans) {
                            if (model.getPmid() == cityPayment.getPmid().intValue()) {
                                model.setAmount(model.getAmount() + cityPayment.getAmount());
                                // A positive amount adds paycount and any other amount adds
                                // canclecount.
                                if (cityPayment.getAmount() > 0) {
                                    model.setPayCount(model.getPayCount() + cityPayment.getPaycount());
                                } else {
                                    model.setPayCount(model.getPayCount() + cityPayment.getCanclecount());
                                }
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
                        if (cityPayment.getAmount() > 0) {
                            pay.setPayCount(pay.getPayCount() + cityPayment.getPaycount());
                        } else {
                            pay.setPayCount(pay.getPayCount() + cityPayment.getCanclecount());
                        }
                        pay.setPaytype(cityPayment.getPaytype());
                        pay.setPmid(cityPayment.getPmid());
                        pay.setIscitypayment(1);
                        pay.setStoredpay((int) (cityPayment.getAmount() * 100));
                        shiftPriceBeans.add(pay);
                    }
                }
                logger.info("支付方式汇总--->");
                // closeshiftinfoMap must hold "beiyongjincount" and "qudachaocount" as integer
                // strings, otherwise parseInt throws and nothing is queued.
                payinfoall = getPayinfoall(null, drawMoney, shiftPriceBeans, Integer.parseInt(closeshiftinfoMap.get("beiyongjincount")), Integer.parseInt((closeshiftinfoMap.get("qudachaocount"))));
            }
            for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
                Printerdevice printerdevice = new Printerdevice();
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                // Only printers found for this computer IP with localorremoteflag 1 get a job; all
                // others are skipped silently.
                if (null == printerdevice || printerdevice.getLocalorremoteflag() != 1) {
                } else {
                    Printerinfo printerinfo = new Printerinfo();
                    printerinfo.setPdguid(printerdevice.getPdguid());
                    // 关联id
                    printerinfo.setBypdguid(
                            printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000"
                                    : printerdevice.getBypdid());
                    printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                    printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                    // A fresh random task group is used for each printer, so every inserted job is
                    // its own group.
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
                    // Paper type 58 reads the keys with the 58 suffix, and any other paper type
                    // reads the plain keys.
                    if (printerdevice.getPapertype() == 58) {
                        headData.setOtherconsume(otherconsumeMap.get("otherconsume58").toString());
                        headData.setPreferential(preferentialMap.get("preferential58").toString());
                        headData.setPayinfo(payinfoMap.get("payinfo58").toString());
                        headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo58").toString());
                        headData.setMemberinfo(memberinfo.get("memberinfo58").toString());
                        headData.setPayinfoall(payinfoall.get("payinfoall58").toString());
                    } else {
                        headData.setOtherconsume(otherconsumeMap.get("otherconsume").toString());
                        headData.setPreferential(preferentialMap.get("preferential").toString());
                        headData.setPayinfo(payinfoMap.get("payinfo").toString());
                        headData.setCloseshiftinfo(closeshiftinfoMap.get("closeshiftinfo").toString());
                        headData.setMemberinfo(memberinfo.get("memberinfo").toString());
                        headData.setPayinfoall(payinfoall.get("payinfoall").toString());
                    }
                    headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
                    headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
                    headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
                    headData.setPicdata(1);
                    // The header is stored as Jackson JSON text. Dishes data is empty because the
                    // summary is carried entirely in the header.
                    ObjectMapper mapper = new ObjectMapper();
                    String headDataStr = mapper.writeValueAsString(headData);
                    printerinfo.setHeaddata(headDataStr);
                    printerinfo.setDishesdata("");
                    printerinfoDao.insert(printerinfo);
                }
            }
            // Success also returns code "0", with its own message key.
            resMap.put("code", "0");
            resMap.put("msg", new HashedMap() {
                {
                    put("Printedsuccessfully!", null);
                }
            });
            return resMap;
        }
    }
}
