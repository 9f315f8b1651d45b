package com.norsavan.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedPracticeDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedhurrylogDao;
import com.norsavan.dao.BilldetailedkdsDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BilleventtlogDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BillgrantlogDao;
import com.norsavan.dao.BillpantryDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoveDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.ChangePriceRecordsDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.dao.MerchantsorgstatusDao;
import com.norsavan.dao.SpellfooddetailedDao;
import com.norsavan.dao.TablePriceChangeDao;
import com.norsavan.dao.TakeOutFoodBillPayInfoDao;
import com.norsavan.event.CreateOrderEvent;
import com.norsavan.model.Bill;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billeventtlog;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billpantry;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.ChangePriceRecords;
import com.norsavan.model.Dishes;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.model.Organizations;
import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.TablePriceChange;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.UploadTaskService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Collects order and non-order data for cloud upload. It also repairs bills whose upload status is
 * negative and builds price-change records.
 */
@Service
public class DataToCloudServiceImpl implements DataToCloudService {

    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);
    /**
     * 非订单上传时间记录
     */
    private static volatile long NOT_BILL_LAST_UPLOAD = -1;

    @Autowired
    private BillDao billDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private BilldetailedkdsDao billdetailedkdsDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private BillrecoverlogDao billrecoverlogDao;
    @Autowired
    private BillrecoveDao billrecoveDao;
    @Autowired
    private BillgrantlogDao billgrantlogDao;
    @Autowired
    private BilleventtlogDao billeventtlogDao;
    @Autowired
    private BilldetailedhurrylogDao billdetailedhurrylogDao;
    @Autowired
    private BillpantryDao billpantryDao;
    @Autowired
    private GuqinglogDao guqinglogDao;
    @Autowired
    private BillfreedetailedDao billfreedetailedDao;
    @Autowired
    private BillbackdetailedDao billbackdetailedDao;
    @Autowired
    private MerchantsorgstatusDao merchantsorgstatusDao;
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;
    @Autowired
    private ChangePriceRecordsDao changePriceRecordsDao;
    @Autowired
    private TablePriceChangeDao tablePriceChangeDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private BilldetailedPracticeDao billdetailedPracticeDao;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;
    @Autowired
    private SpellfooddetailedDao spellfooddetailedDao;
    @Autowired
    private UploadTaskService uploadTaskService;

    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private TakeOutFoodBillPayInfoDao takeOutFoodBillPayInfoDao;

    void sendToDingdingForChainOrders(Organizations organizations, String msg) {
        String message = "【供应链结账实时上传异常】" + "\r\n"
                + ((organizations != null && organizations.getMerchantname() != null) ? organizations.getMerchantname() : organizations.getOgnname()) + "-" + organizations.getOgnname() + "[" + organizations.getOgnno() + "]" + "\r\n"
                + "异常信息:" + "\r\n"
                + msg;
        // 转义后放入JSON字符串
        String content = message.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
        // The message is spliced into a hand-built JSON string, so backslashes are escaped before
        // quotes and line breaks. Escaping them later would double the backslashes the other
        // replacements add. The post goes to the DingTalk robot webhook as a plain text message.
        HttpClientUtils.toCloseablePost("https://oapi.dingtalk.com/robot/send?access_token=YOUR_ACCESS_TOKEN", "{ \"msgtype\": \"text\", \"text\": {\"content\": \"" + content + "\"}}");
    }

    List<ChangePriceRecords> getUploadChangerecords(Bill bill, List<Billdetailed> billdetaileds) {
        List<ChangePriceRecords> changePriceRecordsList = new ArrayList<>();
        // A null or empty list returns an empty list without any database access.
        if (billdetaileds == null || billdetaileds.size() <= 0) {
            return changePriceRecordsList;
        }
        for (Billdetailed billdetailed : billdetaileds) {
            // A record is produced only for lines flagged as price-changed whose original price is
            // non-zero and differs from the current price. All other lines are ignored.
            if (billdetailed.getChangpriceflag() != 1 || billdetailed.getOriginalprice() == 0 || billdetailed.getOriginalprice() == billdetailed.getPrice()) {
                continue;
            }
            ChangePriceRecords changePriceRecords = new ChangePriceRecords();
            changePriceRecords.setAcceptuser(billdetailed.getAcceptuser());
            changePriceRecords.setBilldetailedid(billdetailed.getBilldetailedid());
            changePriceRecords.setDishesid(billdetailed.getDishesid());
            // Weighed items take their quantity from czcount rather than count.
            if (billdetailed.getIsnoweighing() == 1) {
                changePriceRecords.setCount(billdetailed.getCzcount());
            } else {
                changePriceRecords.setCount(billdetailed.getCount());
            }
            changePriceRecords.setBillid(billdetailed.getBillid());
            changePriceRecords.setBillno(bill.getBillno());
            // A renamed dish takes its name from the temporary detail row, while the dish number
            // still comes from the dish table.
            if (billdetailed.getChangnameflag() == 1) {
                changePriceRecords.setChangnameflag(1);
                Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailed.getBilldetailedid());
                if (billdetailedtmp != null) {
                    changePriceRecords.setDishesname(billdetailedtmp.getDishesname());
                }
                Dishes dishes = dishesDao.get(billdetailed.getDishesid());
                if (dishes != null) {
                    changePriceRecords.setDishesno(dishes.getDishesno());
                }
            } else {
                changePriceRecords.setChangnameflag(0);
                Dishes dishes = dishesDao.get(billdetailed.getDishesid());
                if (dishes != null) {
                    changePriceRecords.setDishesname(dishes.getDishesname());
                    changePriceRecords.setDishesno(dishes.getDishesno());
                }
            }
            changePriceRecords.setChecktime(bill.getPaytime());
            changePriceRecords.setOpentime(bill.getDatetime());
            changePriceRecords.setOgnid(bill.getOgnid());
            changePriceRecords.setPricea(billdetailed.getPrice());
            changePriceRecords.setPrice(billdetailed.getOriginalprice());
            changePriceRecords.setCreateuser(billdetailed.getUseepid());
            changePriceRecords.setTableid(bill.getTableid());
            // Example: a count of 2 and a pricea of 15 give a totalprice of 30.
            changePriceRecords.setTotalprice(changePriceRecords.getCount() * billdetailed.getPricea());
            ChangePriceRecords priceRecords = changePriceRecordsDao.getChangePriceRecords(billdetailed.getOgnid(), billdetailed.getBilldetailedid());
            if (priceRecords != null) {
                // An existing record is overwritten only when its checktime is earlier than this
                // bill's pay time. Otherwise the stored record is returned unchanged, so a later
                // bill state is never replaced by an earlier one.
                if (priceRecords.getChecktime().before(changePriceRecords.getChecktime())) {
                    changePriceRecordsDao.update(changePriceRecords);
                    changePriceRecordsList.add(changePriceRecords);
                } else {
                    changePriceRecordsList.add(priceRecords);
                }
            } else {
                changePriceRecordsDao.insert(changePriceRecords);
                changePriceRecordsList.add(changePriceRecords);
            }
        }
        return changePriceRecordsList;
    }


    /**
     * Synchronized so that two repair runs cannot reprice and re-publish the same bill
     * concurrently.
     */
    @Override
    @NotTransactional
    public synchronized Map<String, Object> reapirOrder() {
        List<Bill> bills = billDao.getNoUploadNoLimit();
        for (Bill bill : bills) {
            // Only bills with a negative upload status are repaired. A bill with no detail rows or
            // no payment rows keeps its negative status and is retried on the next call.
            if (bill.getUploadstatus() >= 0) continue;
            List<Billdetailed> billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
            List<Billpay> billpays = billpayDao.getByBillid(bill.getBillid());
            if (!Utils.isListNull(billdetaileds) && !Utils.isListNull(billpays)) {
                // Package parents are repriced from their child lines before doBillPriceForUpload
                // runs, so the bill totals are computed from the recalculated items. A child
                // belongs to a parent when its packageitemid equals the parent's billdetailedid.
                billdetaileds.stream().filter(i -> i.getPackageflag() == 1).forEach(o2 -> billPriceService.conculatePackItemPrice(o2, billdetaileds.stream().filter(i -> i.getPackageitemid().equals(o2.getBilldetailedid())).collect(Collectors.toList()), 0));
                checkOutService.doBillPriceForUpload(bill, billdetaileds, billpays);
                // The status is reset to 0 before the bill is saved. The event is published only
                // after the details and the bill are persisted, so listeners read the repaired
                // data.
                bill.setUploadstatus(0);
                billdetaileds.stream().forEach(o -> billdetailedDao.update(o));
                billDao.update(bill);
                applicationContext.publishEvent(new CreateOrderEvent(this, bill.getBillid(), 1));
            }
        }
        // The result is always success, even when some bills were skipped.
        Map<String, Object> map = new HashedMap();
        map.put("code", "0");
        map.put("msg", "成功");
        return map;
    }

    @Override
    @NotTransactional
    public Map<String, Object> uploadDataForCheckOut(boolean spiltUploadFlag) {
        Map<String, Object> resultMap = new HashMap<>();
        // When bill upload is switched off in configuration, the method reports success without
        // uploading anything.
        if ("false".equals(ConfUtil.BILL_UPLOAD)) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }
        // The 10-second throttle applies only to regular uploads. An upload triggered by closing a
        // shift always runs.
        if (!spiltUploadFlag && this.checkLastUploadTime()) {
            logger.info("uploaded in 10 seconds,skip");
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }

        int commitType = 0;
        Merchantsorgstatus merchantsorgstatus = null;
        merchantsorgstatus = merchantsorgstatusDao.get(1);

        String uuid = IdUtil.randomUUID();

        // A missing status row with id 1 means nothing has been uploaded yet, so commitType stays
        // 0 for a full upload. Once the row exists, commitType is 1 for incremental uploads.
        if (merchantsorgstatus == null) {
            //首次上传
            logger.info(uuid + "首次上传-->");
            merchantsorgstatus = new Merchantsorgstatus();
            merchantsorgstatus.setType(1);
            merchantsorgstatus.setOrgstatus(1);
            merchantsorgstatus.setMerchantsstatus("");
            merchantsorgstatus.setPaytime(billgrantlogDao.getMaxId());
            merchantsorgstatus.setGuqingtime(guqinglogDao.getMaxTime());
        } else {
            //提交的最后的一条数据
            merchantsorgstatus.setPaytime(billgrantlogDao.getMaxId());
            merchantsorgstatus.setGuqingtime(guqinglogDao.getMaxTime());
            //之后所有的上传都是增量上传
            commitType = 1;
        }
        merchantsorgstatus.setCouponFlag(spiltUploadFlag);
        if (spiltUploadFlag) {
            logger.info(uuid + " 关班触发非订单数据上传开始");
            // Tasks that failed earlier are reset before the shift-close upload, so they are
            // included in this run.
            uploadTaskService.resetFailTask();
            resultMap = this.dataToCloud(uuid, commitType, merchantsorgstatus, PathUtil.getWebUrl(), PathUtil.getGatewayUrl(), null);
            logger.info(uuid + " 关班触发非订单数据上传结束");
        } else {
            resultMap = this.dataToCloud(uuid, commitType, merchantsorgstatus, PathUtil.getWebUrl(), PathUtil.getGatewayUrl(), null);
        }
        // Only a missing or non-zero code is logged.
        if (resultMap.get("code") == null
                || !"0".equals(resultMap.get("code").toString())) {
            logger.info(uuid + "非订单数据上传完成;code:{} msg:{}", resultMap.get("code"), resultMap.get("msg"));
        }

        return languageDicService.messageSourceUtil("", resultMap);
    }

    // 距上次非订单上传不足10秒时返回true, 否则记录本次时间
    private boolean checkLastUploadTime() {
        long now = System.currentTimeMillis();
        // NOT_BILL_LAST_UPLOAD starts at -1, so the first call always passes. The gap must be
        // strictly over 10 seconds: last=1000 ms and now=11000 ms gives 10.0 s, which is skipped,
        // while now=12000 ms gives 11.0 s, which records 12000 and lets the upload run.
        if ((now - NOT_BILL_LAST_UPLOAD) / 1000F > 10F) {
            NOT_BILL_LAST_UPLOAD = now;
            return false;
        }
        return true;
    }

    @NotTransactional
    public BillDataBean queryBillData(String billId, Bill bill) {
        BillDataBean billDataBean = new BillDataBean();
        if (bill == null) {
            bill = billDao.get(billId);
            if (bill == null) {
                billDataBean.setBill(null);
                return billDataBean;
            }
        }
        billId = bill.getBillid();

        List<String> billStrs = new ArrayList<String>();
        billStrs.add(billId);
        List<Billdetailed> billdetaileds = billdetailedDao.getDataForCloud(billStrs);
        List<Billpay> billpays = billpayDao.getDataForCloud(billStrs);
        List<Bill> bills = new ArrayList<>();
        bills.add(bill);
        // 取第一个自助餐账单的id和单号
        String buffetbillids = bill.getBuffetbillids();
        if (StrUtil.isNotEmpty(buffetbillids)) {
            // Only the first id of the comma-separated buffet list is used, and its bill number is
            // copied onto this bill. This happens before filtering, so a bill that is then dropped
            // still carries these fields.
            String buffetbillid = buffetbillids.split(",")[0];
            if (StrUtil.isNotEmpty(buffetbillid)) {
                bill.setBuffetbillid(buffetbillid);
                Bill buffetBill = billDao.get(buffetbillid);
                if (buffetBill != null) {
                    bill.setBufferbillno(buffetBill.getBillno());
                }
            }
        }

        List<String> billpayIds = billpays.stream().map(Billpay::getBillid).collect(Collectors.toList());
        // A bill with no payment rows is dropped.
        bills.removeAll(bills.stream().filter(billTemp -> !billpayIds.contains(billTemp.getBillid())).collect(Collectors.toList()));
        List<String> billItemIds = billdetaileds.stream().map(Billdetailed::getBillid).collect(Collectors.toList());
        //消费不为0且没有明细的过滤掉
        bills.removeAll(bills.stream().filter(billTemp -> billTemp.getConsume() != 0 && !billItemIds.contains(billTemp.getBillid())).collect(Collectors.toList()));
        if (CollUtil.isEmpty(bills)) {
            billDataBean.setBill(null);
            return billDataBean;
        }
        //拼接信息
        List<ShSpellfooddetailed> spellfooddetaileds = spellfooddetailedDao.getUploadToCloudData(billStrs);
        //加料表
        List<Billdetailedtps> billdetailedtps = billdetailedToppingDao
                .getTpsForUpload(billStrs);
        List<BilldetailedtpInfo> billdetailedtpInfo = billdetailedToppingDao
                .getTpInfoForUpload(billStrs);
        List<BilldetailedMember> billdetailedMembers = billdetailedMemberDao
                .getDataForCloud(billStrs);
        List<Billdetailedkds> billdetailedskds = billdetailedkdsDao
                .getUploadData(billStrs);
        List<Billrecove> billrecoves = billrecoveDao.getDataForCloud(billStrs);
        List<Billrecoverlog> billrecoverlogs = billrecoverlogDao
                .getDataForCloud(billStrs);
        List<String> billdetailedlist = billdetailedDao
                .getBilldetailedidForCloud(billStrs);
        List<TablePriceChange> tablePriceChanges = tablePriceChangeDao
                .getDataForCloud(billStrs);
        List<Billeventtlog> billeventtlogs = billeventtlogDao.getDataForCloud(billStrs);
        List<InvoiceInfo> billinvoiceinfoList = billDao.toCloudData(billStrs, null);

        List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos = takeOutFoodBillPayInfoDao.getByBillid(bill.getBillid());

        billDataBean.setBill(bill);
        billDataBean.setBilldetaileds(billdetaileds);
        billDataBean.setBillpays(billpays);

        billDataBean.setSpellfooddetaileds(spellfooddetaileds);
        billDataBean.setBilldetailedtps(billdetailedtps);
        billDataBean.setBilldetailedtpInfo(billdetailedtpInfo);
        billDataBean.setBilldetailedMembers(billdetailedMembers);
        billDataBean.setBilldetailedskds(billdetailedskds);
        billDataBean.setBillrecoves(billrecoves);
        billDataBean.setBillrecoverlogs(billrecoverlogs);
        billDataBean.setTablePriceChanges(tablePriceChanges);
        billDataBean.setBilleventtlogs(billeventtlogs);
        //发票信息
        billDataBean.setBillinvoiceinfoList(billinvoiceinfoList);
        //外卖结账单支付信息
        billDataBean.setTakeOutFoodBillPayInfos(takeOutFoodBillPayInfos);

        List<Billdetailedtmp> billdetailedtmps = new ArrayList<>();
        List<Billdetailedhurrylog> billdetailedhurrylogs = new ArrayList<>();
        List<Billpantry> billpantries = new ArrayList<>();
        List<Billfreedetailed> billfreedetaileds = new ArrayList<>();
        List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
        List<BilldetailedPractice> billdetailedPractices = new ArrayList<>();
        // Detail-level tables are queried only when detail ids exist. Otherwise each list stays
        // empty, so the bean never holds null for these fields.
        if (!(billdetailedlist == null || billdetailedlist.size() == 0)) {
            billdetailedtmps = billdetailedtmpDao
                    .getDataForCloud(billdetailedlist);
            billdetailedhurrylogs = billdetailedhurrylogDao
                    .getDataForCloud(billdetailedlist);
            billpantries = billpantryDao.getDataForCloud(billdetailedlist);
            billfreedetaileds = billfreedetailedDao
                    .getDataForCloud(billdetailedlist);
            billbackdetaileds = billbackdetailedDao
                    .getDataForCloud(billdetailedlist);
            billdetailedPractices = billdetailedPracticeDao
                    .getDataForCloud(billdetailedlist);
        }
        billDataBean.setBilldetailedtmps(billdetailedtmps);
        billDataBean.setBilldetailedhurrylogs(billdetailedhurrylogs);
        billDataBean.setBillpantries(billpantries);
        billDataBean.setBillfreedetaileds(billfreedetaileds);
        billDataBean.setBillbackdetaileds(billbackdetaileds);
        billDataBean.setBilldetailedPractices(billdetailedPractices);

        return billDataBean;
    }

}
