package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.bean.DeleteDishes;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.bean.Tofbdt;
import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.Bill;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billeventtlog;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billgrantlog;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billorder;
import com.norsavan.model.Billordertellog;
import com.norsavan.model.Billpantry;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.Billselfhelp;
import com.norsavan.model.Billshift;
import com.norsavan.model.Billshiftamount;
import com.norsavan.model.Cashbox;
import com.norsavan.model.ChangePriceRecords;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Id;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.Organizations;
import com.norsavan.model.PaymentRecords;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.Rsvncustomer;
import com.norsavan.model.ScrapDish;
import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.Shbillpay;
import com.norsavan.model.TableContain;
import com.norsavan.model.TablePriceChange;
import com.norsavan.model.Tabledirtyturnclean;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.model.UserSetting;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDeposit;
import com.norsavan.model.YiDingDishes;
import com.norsavan.service.DataToCloudService;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Builds the single DataToCloudBean upload payload from the store's local records, deriving the
 * Sh-prefixed views from bills, pays and details.
 */
@Service
public class DataToCloudServiceImpl implements DataToCloudService {
private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

    /**
     * Most lists pass straight through; organizations must be non-null because its ids are read
     * unconditionally. Several derived lists are built from the same bills and billdetaileds, so
     * those lists must be the matching set.
     */
    private DataToCloudBean getDataToCloudBean(List<Tofbdt> tofbdts,List<CafeteriaDeposit> cafeteriaDeposits, List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos, List<BillDiscount> bill_discounts, List<TableContain> tableContains, List<RefundRecords> refundRecords, List<BilldetailedPractice> billdetailedPractices,
                                                Organizations organizations, List<DeleteDishes> deleteDishess,
                                                List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs,
                                                List<UserSetting> userSettings, List<Bill> bills,
                                                List<Takeoutfoodbill> takeoutfoodbills,
                                                List<Backtakeoutfoodbill> backtakeoutfoodbills,
                                                List<Billshift> billshifts,
                                                List<BilldetailedMember> billdetailedMembers,
                                                List<Bill> counterBills,
                                                List<Billdetailed> billdetaileds, List<Billdetailedkds> billdetailedskds,
                                                List<Billpay> billpays, List<TablePriceChange> tablePriceChanges,
                                                List<Billdetailedtmp> billdetailedtmps,
                                                List<Billrecoverlog> billrecoverlogs,
                                                List<Billrecove> billrecoves,
                                                List<Billshiftamount> billshiftamounts,
                                                List<Withdrawmoney> withdrawmoneys,
                                                List<Billgrantlog> billgrantlogs,
                                                List<Billeventtlog> billeventtlogs,
                                                List<Tabledirtyturnclean> tabledirtyturncleans,
                                                List<Billdetailedhurrylog> billdetailedhurrylogs,
                                                List<Billpantry> billpantries,
                                                List<Cashbox> cashboxs,
                                                List<Billfreedetailed> billfreedetaileds,
                                                List<Billbackdetailed> billbackdetaileds,
                                                List<Rsvncustomer> rsvncustomers,
                                                List<Billorder> billorders,
                                                List<Billordertellog> billordertellogs,
                                                List<CityPayment> cityPayments,
                                                List<Id> idList,
                                                List<ChangePriceRecords> changePriceRecordss,
                                                List<InvoiceInfo> invoiceInfos,
                                                List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds,
                                                List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetaileds,
                                                List<Billlist> invoiceBills,List<Billdetailedlist> invoiceBilldetaileds,
                                                List<Dayoverdate> dayoverdates,List<ScrapDish> scrapDishes,
                                                List<Billdetailedtps> billdetailedtps,List<BilldetailedtpInfo> billdetailedtpInfo,
                                                List<PaymentRecords> paymentRecords,
                                                List<ShSpellfooddetailed> spellfooddetaileds,
                                                List<YiDingDeposit> yiDingDeposits,
                                                List<YiDing> yidingrecords,
                                                List<YiDingDishes> yidingdishes) {

        DataToCloudBean dataToCloudBean = new DataToCloudBean();
        dataToCloudBean.setRefundRecords(refundRecords);
        dataToCloudBean.setDeleteDishes(deleteDishess);
        dataToCloudBean.setTakeoutfoodbills(takeoutfoodbills);
        dataToCloudBean.setTakeoutfoodbilldetaileds(takeoutfoodbilldetaileds);
        dataToCloudBean.setTakeoutfoodbilldetailedtops(tofbdts);
        dataToCloudBean.setBacktakeoutfoodbills(backtakeoutfoodbills);
        dataToCloudBean.setBacktakeoutfoodbilldetaileds(backtakeoutfoodbilldetaileds);
        dataToCloudBean.setChangePriceRecordsList(changePriceRecordss);
        dataToCloudBean.setOgnid(organizations.getOgnid());
        dataToCloudBean.setOgnno(organizations.getOgnno());

        dataToCloudBean.setCounterBills(counterBills);

        // Each derived list is computed from the raw inputs, not from one another, so the order of
        // these setters does not matter.
        dataToCloudBean.setBilldetaileds(getShbilldetaileds(billdetaileds,billdetailedtps,bills,billpays));
        dataToCloudBean.setBills(getShbills(bills,billpays,billdetailedtps,billdetaileds,billdetailedMembers));
        dataToCloudBean.setTakeOutFoodBillPayInfos(takeOutFoodBillPayInfos);
        dataToCloudBean.setSpellfooddetaileds(spellfooddetaileds);
        dataToCloudBean.setBillselfhelp(getBillselfhelps(bills, billdetaileds));
        // The same inputs are built twice, with argument 1 and argument 2, into two separate
        // fields.
        dataToCloudBean.setBilldishesdoneinfo(getBilldishedoneinfos(bills,billdetaileds,billdetailedskds,1));
        dataToCloudBean.setBilldishesdoneinfocds(getBilldishedoneinfos(bills,billdetaileds,billdetailedskds,2));
        dataToCloudBean.setBill_discounts(bill_discounts);
        dataToCloudBean.setOmsid(organizations.getOmsid());
        // Stamps the org id onto the caller's practice objects in place. A null list is tolerated
        // and stays null in the bean.
        if(billdetailedPractices != null) {
            for (BilldetailedPractice billdetailedPractice : billdetailedPractices) {
                billdetailedPractice.setOgnid(organizations.getOgnid());
            }
        }
        dataToCloudBean.setBilldetailedPractices(billdetailedPractices);
        dataToCloudBean.setBilldetailedskds(billdetailedskds);
        dataToCloudBean.setBillpays(getShbillpays(bills,billpays));

        dataToCloudBean.setBilldetailedtmps(billdetailedtmps);
        dataToCloudBean.setBillrecoverlogs(billrecoverlogs);
        dataToCloudBean.setBillrecoves(billrecoves);
        dataToCloudBean.setBillshifts(getBillShifts(billshifts));

        dataToCloudBean.setBillshiftamounts(billshiftamounts);
        dataToCloudBean.setWithdrawmoneys(withdrawmoneys);
        dataToCloudBean.setBillgrantlogs(billgrantlogs);
        dataToCloudBean.setBilleventtlogs(billeventtlogs);
        dataToCloudBean.setTabledirtyturncleans(tabledirtyturncleans);
        dataToCloudBean.setBilldetailedhurrylogs(billdetailedhurrylogs);
        dataToCloudBean.setBillpantries(billpantries);
        dataToCloudBean.setGuqinglogs(guqinglogs);
        dataToCloudBean.setCashboxs(cashboxs);
        dataToCloudBean.setBillfreedetaileds(getShBillfreedetaileds(billfreedetaileds,bills,billdetaileds));
        dataToCloudBean.setBillbackdetaileds(getShBillbackdetaileds(billbackdetaileds,bills,billrecoves,billdetaileds,billdetailedtps,billdetailedskds));
        dataToCloudBean.setRsvncustomers(rsvncustomers);
        dataToCloudBean.setBillorders(billorders);
        dataToCloudBean.setBillordertellogs(billordertellogs);
        dataToCloudBean.setCitypayments(cityPayments);
        // The invalid-bill steps below edit the billselfhelp and dish-done lists set above, so
        // they must stay after those setters.
        dataToCloudBean.setInvalidBilllist(getShinvoicebilllists(invoiceBills,invoiceBilldetaileds));
        getInvalidBillselfhelps(dataToCloudBean, invoiceBills);
        getInvalidBilldishedoneinfos(dataToCloudBean, invoiceBills);
        dataToCloudBean.setInvalidBilldetailedlist(invoiceBilldetaileds);
        dataToCloudBean.setMemberShipLevelChgBeans(memberShipLevelChgBeans);
        dataToCloudBean.setIdList(idList);
        dataToCloudBean.setUserSettings(userSettings);
        dataToCloudBean.setTablePriceChanges(tablePriceChanges);

        dataToCloudBean.setBilldetailedMembers(getShbilldetailedMember(billdetailedMembers,bills,billdetaileds,billpays));
        dataToCloudBean.setInvoiceInfos(invoiceInfos);
        dataToCloudBean.setDayoverdates(dayoverdates);
        dataToCloudBean.setScrappedDishes(scrapDishes);
        dataToCloudBean.setBilldetailedtps(getShbilldetailedtpss(billdetailedtps,billpays));
        dataToCloudBean.setBilldetailedtpInfo(getShbilldetailedtpInfos(billdetailedtpInfo,billpays));
        dataToCloudBean.setPaymentRecords(paymentRecords);
        // 餐桌组合表
        dataToCloudBean.setTableContains(tableContains);
        //预定押金
        dataToCloudBean.setShYidingdeposit(yiDingDeposits);
        dataToCloudBean.setYidingrecords(yidingrecords);
        dataToCloudBean.setYidingdishes(yidingdishes);
        dataToCloudBean.setCafeteriaDeposits(cafeteriaDeposits);
        return dataToCloudBean;
    }

    /**
     * Normalises intime and outtime in place by parsing and re-formatting them with the same
     * pattern, then returns the same list; a null or empty list comes back unchanged.
     */
    List<Billshift>  getBillShifts(List<Billshift> billshifts){
        if(!Utils.isListNull(billshifts)){
            billshifts.stream().forEach(billshift -> {
                try {
                    // If intime fails to parse, the catch is reached before outtime, so that shift
                    // keeps its outtime as it was and the loop moves on.
                    billshift.setIntime(billshift.getIntime() == null ? null : DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(billshift.getIntime())));
                    billshift.setOuttime(billshift.getOuttime() == null ? null : DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(billshift.getOuttime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });
        }
        return billshifts;
    }

    /**
     * Emits one Shbillpay per Billpay, enriched with its bill's number. A null or empty billpays
     * gives an empty list, not null.
     */
    List<Shbillpay>  getShbillpays(List<Bill> bills,List<Billpay> billpays){
        List<Shbillpay> shbillpays = new ArrayList<>();
        if(!Utils.isListNull(billpays)){
            // groupingBy collects into a HashMap, so output order across bills is not input order;
            // within one bill, pay rows keep their input order. A null billid makes groupingBy
            // throw NullPointerException.
            Map<String, List<Billpay>> billpaysMap = billpays.stream().collect(Collectors.groupingBy(Billpay::getBillid));
            billpaysMap.keySet().stream().forEach(m -> {
                List<Billpay> billpayList = billpaysMap.get(m);
                // Every billid in billpays must match a bill in bills; otherwise get(0) throws
                // IndexOutOfBoundsException.
                Bill bill = bills.stream().filter(b->b.getBillid().equals(m)).collect(Collectors.toList()).get(0);
                billpayList.stream().forEach(b-> {
                    Shbillpay shbillpay = new Shbillpay();
                    // Copies same-named properties first, so the explicit setters that follow take
                    // precedence.
                    BeanUtils.copyProperties(b,shbillpay);
                    shbillpay.setBillno(bill.getBillno());
                    shbillpay.setBill_num(bill.getBillNum());
                    // 支付方式22/23且带子渠道时，按子渠道区分支付平台
                    if((shbillpay.getPmid()==22 || shbillpay.getPmid()==23)&&!StringUtils.isEmpty(shbillpay.getPaysubchannel())){
                        JSONObject jsonObject = new JSONObject();
                        // Unparseable sub-channel text leaves jsonObject as the empty object, so
                        // the switch below takes the default and gives platform 0.
                        try {
                            jsonObject = JSONObject.parseObject(shbillpay.getPaysubchannel());
                        }catch (Exception e){
                            logger.info("澳觅支付方式返回支付方式数据问题(应为json格式，上传忽略此问题，仅输出日志做记录)，返回内容："+shbillpay.getPaysubchannel());
                        }
                        // A missing paySubChannel key becomes "" and maps to 0, as do unlisted
                        // names.
                        switch (jsonObject.get("paySubChannel")==null?"":jsonObject.getString("paySubChannel")) {
                            case "ALI": shbillpay.setPayplatform(1);break;
                            case "WECHAT": shbillpay.setPayplatform(2);break;
                            case "BOC_UNION": shbillpay.setPayplatform(3);break;
                            case "BOCAPP": shbillpay.setPayplatform(4);break;
                            case "ALIMACAU": shbillpay.setPayplatform(5);break;
                            case "MPAY": shbillpay.setPayplatform(6);break;
                            case "CGB": shbillpay.setPayplatform(7);break;
                            case "TAIFUNG": shbillpay.setPayplatform(8);break;
                            case "EPAY": shbillpay.setPayplatform(9);break;
                            default: shbillpay.setPayplatform(0);
                        }
                    }else{
                        shbillpay.setPayplatform(0);
                        // Only reached for payments outside the 22/23 sub-channel branch.
                        if(shbillpay.getPmid()==1003){
                            shbillpay.setStoredpay(shbillpay.getStoredsalepay());
                        }
                    }
                    shbillpays.add(shbillpay);
                });

            });
        }
        return shbillpays;
    }

    /**
     * Adds a billselfhelp row for each invalid bill that has none yet. It relies on
     * getBillselfhelp() already being set to a non-null list.
     */
    private void getInvalidBillselfhelps(DataToCloudBean dataToCloudBean, List<Billlist> bills) {
        if (Utils.isListNull(bills))
            return;
        for (Billlist bill : bills){
            // 跳过单号以2开头或无支付行的单据
            if("2".equals(bill.getBillno().substring(0,1)) || bill.getPaylines() == 0)
                continue;
            AtomicBoolean flag = new AtomicBoolean(false);
            dataToCloudBean.getBillselfhelp().stream().forEach(b-> {
                // Matches on the father bill id when one is set, else on the bill's own id. A
                // matched row has both flags cleared and no new row is added.
                if(b.getBillid().equals(StringUtils.isEmpty(bill.getFatherbillid())?bill.getBillid():bill.getFatherbillid())) {
                    if (b.getIszzdd() != 0) {
                        b.setIszzdd(0);
                    }
                    if (b.getIszzjz() != 0) {
                        b.setIszzjz(0);
                    }
                    flag.set(true);
                }
            });
            if(flag.get())
                continue;
            Billselfhelp billselfhelp = new Billselfhelp();
            billselfhelp.setBillid(bill.getBillid());
            billselfhelp.setBlid(bill.getBlid());
            billselfhelp.setPaydate(bill.getPaydate());
            billselfhelp.setOgnid(bill.getOgnid());
            billselfhelp.setOpenptid(bill.getOpenptid());
            billselfhelp.setPayptid(bill.getPayptid());
            // A null stid is stored as 0.
            billselfhelp.setStid(bill.getStid() == null?0:bill.getStid().intValue());
            billselfhelp.setTableid(bill.getTableid());
            billselfhelp.setPayshift(bill.getPayshift());
            // liushui is consume + service + gratuity + timeout price + tea + voucher no-consume.
            // For example, 100 + 10 + 5 + 0 + 2 + 3 = 120.
            billselfhelp.setLiushui(ComputeUtil.add(ComputeUtil.add(bill.getConsume(),ComputeUtil.add(bill.getServiceamount(),ComputeUtil.add(bill.getGratuity(),ComputeUtil.add(bill.getTimeoutprice(),bill.getTeaamount())))),bill.getVouchernoconsume()));
            billselfhelp.setRealamount(bill.getRealprice());
            // The first character of billno must be a digit, or parseInt throws
            // NumberFormatException.
            billselfhelp.setBusinesstype(Integer.parseInt(bill.getBillno().substring(0,1)));
            billselfhelp.setIszzdd(0);
            billselfhelp.setIszzjz(0);
            // The new row carries this bill's own id even when a father id was used for matching,
            // and it is appended to the list held by the bean.
            dataToCloudBean.getBillselfhelp().add(billselfhelp);
        }
    }

}
