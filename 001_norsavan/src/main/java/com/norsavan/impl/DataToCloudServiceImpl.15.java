package com.norsavan.impl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.bean.DeleteDishes;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.model.Backtakeoutfoodbill;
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
import com.norsavan.model.Billshift;
import com.norsavan.model.Billshiftamount;
import com.norsavan.model.Cashbox;
import com.norsavan.model.ChangePriceRecords;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Id;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.Organizations;
import com.norsavan.model.PaymentRecords;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.Rsvncustomer;
import com.norsavan.model.ScrapDish;
import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.Shbill;
import com.norsavan.model.TablePriceChange;
import com.norsavan.model.Tabledirtyturnclean;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.UserSetting;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.service.CacheService;
import com.norsavan.service.DataToCloudService;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {
    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

    @Autowired
    private BillDao billDao;

    @Autowired
    private CacheService cacheService;

    /**
     * Serialises one bill and its related records into the JSON uploaded to the cloud. Returns
     * null when billData or its bill is null, and also when any step throws, since the exception
     * is only logged.
     */
    private String orderToJson(BillDataBean billData) {
        if (billData == null || billData.getBill() == null) {
            return null;
        }
        List<MemberShipLevelChgBean> memberShipLevelChgBeans = new ArrayList<>();
        List<Guqinglog> guqinglogs = new ArrayList<>();
        List<UserSetting> userSettings = new ArrayList<>();
        List<Takeoutfoodbill> takeoutfoodbills = new ArrayList<>();
        List<Backtakeoutfoodbill> backtakeoutfoodbills = new ArrayList<>();
        List<Billshift> billshifts = new ArrayList<>();
        List<Dayoverdate> dayoverdates = new ArrayList<>();
        List<DeleteDishes> deleteDishess = new ArrayList<>();
        List<ScrapDish> scrapDishes = new ArrayList<>();
        List<RefundRecords> refundRecords = new ArrayList<>();
        List<CityPayment> cityPayments = new ArrayList<>();
        List<Withdrawmoney> withdrawmoneys = new ArrayList<>();
        List<Cashbox> cashboxs = new ArrayList<>();
        List<Billgrantlog> billgrantlogs = new ArrayList<>();
        List<PaymentRecords> paymentRecords = new ArrayList<>();
        List<BillDiscount> bill_discounts = new ArrayList<>();
        List<Bill> counterBills = new ArrayList<>();
        List<BilldetailedPractice> billdetailedPractices = new ArrayList<>();
        List<Billdetailedtmp> billdetailedtmps = new ArrayList<>();
        List<Billshiftamount> billshiftamounts = new ArrayList<>();
        List<Tabledirtyturnclean> tabledirtyturncleans = new ArrayList<>();
        List<Billdetailedhurrylog> billdetailedhurrylogs = new ArrayList<>();
        List<Billpantry> billpantries = new ArrayList<>();
        List<Billfreedetailed> billfreedetaileds = new ArrayList<>();
        List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
        List<Rsvncustomer> rsvncustomers = new ArrayList<>();
        List<Billorder> billorders = new ArrayList<>();
        List<Billordertellog> billordertellogs = new ArrayList<>();
        List<BilldetailedMember> billdetailedMembers = new ArrayList<>();
        List<Billdetailed> billdetaileds = new ArrayList<>();
        List<Billdetailedkds> billdetailedskds = new ArrayList<>();
        List<Billpay> billpays = new ArrayList<>();
        List<TablePriceChange> tablePriceChanges = new ArrayList<>();
        List<Billrecoverlog> billrecoverlogs = new ArrayList<>();
        List<Billrecove> billrecoves = new ArrayList<>();
        List<Billeventtlog> billeventtlogs = new ArrayList<>();
        List<Id> idList = new ArrayList<>();
        List<ChangePriceRecords> changePriceRecordss = new ArrayList<>();
        List<InvoiceInfo> invoiceInfos = new ArrayList<>();
        List<ShSpellfooddetailed> spellfooddetaileds = billData.getSpellfooddetaileds();
        List<Billdetailedtps> billdetailedtps = billData.getBilldetailedtps();
        List<BilldetailedtpInfo> billdetailedtpInfo = billData.getBilldetailedtpInfo();
        List<String> billdetailedlist = new ArrayList<>();
        /*
         * 账单id列表
         */
        List<String> billStrs = new ArrayList<>();


        List<Bill> bills = new ArrayList<>();
        List<Billlist> invoiceBills = new ArrayList<>();
        List<Billdetailedlist> invoiceBilldetaileds = new ArrayList<>();
        List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos = new ArrayList<>();
        List<CafeteriaDeposit> cafeteriaDeposits = new ArrayList<>();
        try {

            Bill bill = billData.getBill();
            bills.add(bill);
            // In GBK a character takes one or two bytes, so a GBK length over 300 means more than
            // 150 characters and the substring cannot run past the end. For example, 200 Chinese
            // characters measure 400 bytes and are cut to 150 characters, at most 300 bytes.
            if (Utils.getGBKLength(bill.getMessage()) > 300){
                bill.setMessage(bill.getMessage().substring(0, 150));
            }

            // A null or 0 notype leaves the bill unchanged. Type 1 copies the fast-food number
            // into rbillno, and type 2 copies it into tainumber.
            if ((bill.getNotype() != null && bill.getNotype() != 0)) {
                if (bill.getNotype() == 1) {
                    bill.setRbillno(bill.getFastfoodno());
                }
                if (bill.getNotype() == 2) {
                    bill.setTainumber(bill.getFastfoodno());
                }
            }

            // 账单号以3开头时,包装费转入餐盒费并从消费金额中扣除
            if ("3".equals(bill.getBillno().substring(0, 1))) {
                if (bill.getPacking() != 0 ) {
                    bill.setBoxtotalamount(bill.getPacking());
                    bill.setConsume(ComputeUtil.sub(bill.getConsume(), bill.getPacking()));
                }
            }

            billStrs.add(bill.getBillid());
            // billStrs always holds the bill id added just above, so this branch is the one that
            // runs.
            if (!Utils.isListNull(billStrs)) {
                // 拼单明细
                spellfooddetaileds = billData.getSpellfooddetaileds();

                // 账单详情
                billdetaileds = billData.getBilldetaileds();

                // 账单支付
                billpays = billData.getBillpays();

                takeOutFoodBillPayInfos = billData.getTakeOutFoodBillPayInfos();

                // 账单加料
                billdetailedtps = billData.getBilldetailedtps();

                // 账单加料详情
                billdetailedtpInfo = billData.getBilldetailedtpInfo();

                // 账单优惠
                bill_discounts = billData.getBill_discounts();

                // 账单详情会员
                billdetailedMembers = billData.getBilldetailedMembers();

                // 账单详情KDS
                billdetailedskds = billData.getBilldetailedskds();

                billrecoves = billData.getBillrecoves();
                billrecoverlogs = billData.getBillrecoverlogs();

                // The detail ids gathered here decide below whether the detail-dependent records
                // are loaded at all.
                if (billdetaileds != null && billdetaileds.size() > 0) {
                    // 账单详情id
                    billdetailedlist.addAll(billdetaileds.stream().map(Billdetailed::getBilldetailedid).collect(Collectors.toList()));
                }

                // 改价
                tablePriceChanges = billData.getTablePriceChanges();

                // 事件
                billeventtlogs = billData.getBilleventtlogs();

                // 账单发票信息
                List<InvoiceInfo> billinvoiceinfoList = billData.getBillinvoiceinfoList();
                if (billinvoiceinfoList != null && billinvoiceinfoList.size() > 0) {
                    invoiceInfos.addAll(billinvoiceinfoList);
                }

                // 将小写字段的值复制到对应的驼峰字段
                if (billdetaileds != null && billdetaileds.size() > 0) {
                    // This must happen before serialisation so that both the lowercase and the
                    // camel-case fields carry the same values in the JSON.
                    for (Billdetailed billdetailed : billdetaileds) {
                        // 商品ID
                        billdetailed.setDsId(billdetailed.getDsid());

                        // 再来一单优惠
                        billdetailed.setBuyAgainDiscount(billdetailed.getBuyagaindiscount());

                        // 再来一单标识
                        billdetailed.setBuyAgainFlag(billdetailed.getBuyagainflag());
                    }
                }

                // 包装费写入餐盒费
                for (Billrecove billrecove : billrecoves) {
                    billrecove.setBoxtotalamount(billrecove.getPacking());
                }


                // 处理加料数据
                toppingUploadDo(bills, billdetailedtps, billdetailedtpInfo);
            } else {
                billpays = new ArrayList<>();
                bills = new ArrayList<>();
                billdetaileds = new ArrayList<>();
            }

            // With no bill details, the temporary details, hurry logs, pantry, free and back
            // details, practices and price-change records all stay as empty lists.
            if (billdetailedlist != null && billdetailedlist.size() != 0) {
                // 账单详情 临时
                billdetailedtmps = billData.getBilldetailedtmps();

                // 催菜日志
                billdetailedhurrylogs = billData.getBilldetailedhurrylogs();

                // 备菜信息
                billpantries = billData.getBillpantries();

                // 免单信息
                billfreedetaileds = billData.getBillfreedetaileds();

                billbackdetaileds = billData.getBillbackdetaileds();

                // 账单详情做法
                billdetailedPractices = billData.getBilldetailedPractices();

                // 获取改价记录
                changePriceRecordss = getUploadChangerecords(bill,billdetaileds);
            }

            Organizations organizations = cacheService.getOrganizations();

            // Arguments are positional and must follow the parameter order of getDataToCloudBean.
            // Categories this path does not upload are passed as the empty lists created above, so
            // they serialise as empty arrays rather than being left out.
            DataToCloudBean dataToCloudBean = getDataToCloudBean(new ArrayList<>(),
                    cafeteriaDeposits,
                    takeOutFoodBillPayInfos,
                    bill_discounts,
                    null,
                    refundRecords,
                    billdetailedPractices,
                    organizations,
                    deleteDishess,
                    memberShipLevelChgBeans,
                    guqinglogs,
                    userSettings,
                    bills,
                    takeoutfoodbills,
                    backtakeoutfoodbills,
                    billshifts,
                    billdetailedMembers,
                    counterBills,
                    billdetaileds,
                    billdetailedskds,
                    billpays,
                    tablePriceChanges,
                    billdetailedtmps,
                    billrecoverlogs,
                    billrecoves,
                    billshiftamounts,
                    withdrawmoneys,
                    billgrantlogs,
                    billeventtlogs,
                    tabledirtyturncleans,
                    billdetailedhurrylogs,
                    billpantries,
                    cashboxs,
                    billfreedetaileds,
                    billbackdetaileds,
                    rsvncustomers,
                    billorders,
                    billordertellogs,
                    cityPayments,
                    idList,
                    changePriceRecordss,
                    invoiceInfos,
                    new ArrayList<>(),
                   new ArrayList<>(), invoiceBills, invoiceBilldetaileds,
                    dayoverdates, scrapDishes, billdetailedtps, billdetailedtpInfo,
                    paymentRecords,spellfooddetaileds, new ArrayList<>(),new ArrayList<>(),new ArrayList<>());
            // Every Date field in the output uses this pattern, for example "2020-01-01 08:00:00".
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            for (Shbill shbill : dataToCloudBean.getBills()){
                OmpOrder ompOrder = null ;

                // An OmpOrder carried in billData takes precedence. Otherwise the order is looked
                // up by the source bill's omporderuuid, and that same uuid is used for every
                // Shbill.
                if (billData.getOmpOrder() != null){
                    ompOrder = billData.getOmpOrder();
                } else {
                    ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
                }
                // Without an OmpOrder, the Shbill is sent without omp_billid and omp_billno.
                if (ompOrder == null){
                    continue;
                }

                shbill.setOmp_billid(ompOrder.getOmp_billid());
                shbill.setOmp_billno(ompOrder.getBill_num());

            }
            return gson.toJson(dataToCloudBean);
        } catch (Exception e) {
            // The failing bill is logged, and the caller gets null just as it does for missing
            // input.
            logger.error("订单({})转Json失败",billData.getBill(), e);
        }
        return null;
    }

}
