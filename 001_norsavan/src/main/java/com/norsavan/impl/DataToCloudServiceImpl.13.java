package com.norsavan.impl;
import cn.hutool.core.util.StrUtil;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.DeleteDishes;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillValidateDao;
import com.norsavan.dao.CostdepartmentDao;
import com.norsavan.dao.CounterCheckoutDao;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Bill;
import com.norsavan.model.BillValidate;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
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
import com.norsavan.model.CityPayment;
import com.norsavan.model.Configure;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.CounterCheckout;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.PaymentRecords;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.Rsvncustomer;
import com.norsavan.model.ScrapDish;
import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.TablePriceChange;
import com.norsavan.model.Tabledirtyturnclean;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.UserSetting;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDeposit;
import com.norsavan.model.YiDingDishes;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.DataToCloudService;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {

    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);


    @Autowired
    private CounterCheckoutDao counterCheckoutDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private CarryOverDateService carryOverDateService;

    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private BillValidateDao billValidateDao;

    @Autowired
    private CostdepartmentDao costdepartmentDao;

    /**
     * 校验要要上传的数据
     *
     * @return boolean
     */
    private boolean validateUploadData(List<CafeteriaDeposit> cafeteriaDeposits, List<RefundRecords> refundRecords, List<BilldetailedPractice> billdetailedPractices, List<DeleteDishes> deleteDishess, List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs, List<UserSetting> userSettings, List<Takeoutfoodbill> takeoutfoodbills, List<Backtakeoutfoodbill> backtakeoutfoodbills, List<Billshift> billshifts, List<Bill> counterBills, List<Billdetailed> billdetaileds, List<Billdetailedkds> billdetailedskds, List<Billpay> billpays, List<TablePriceChange> tablePriceChanges, List<Billdetailedtmp> billdetailedtmps, List<Billrecoverlog> billrecoverlogs, List<Billrecove> billrecoves, List<Billshiftamount> billshiftamounts, List<Withdrawmoney> withdrawmoneys, List<Billgrantlog> billgrantlogs, List<Billeventtlog> billeventtlogs, List<Tabledirtyturnclean> tabledirtyturncleans, List<Billdetailedhurrylog> billdetailedhurrylogs, List<Billpantry> billpantries, List<Cashbox> cashboxs, List<Billfreedetailed> billfreedetaileds, List<Billbackdetailed> billbackdetaileds, List<Rsvncustomer> rsvncustomers, List<Billorder> billorders, List<Billordertellog> billordertellogs, List<CityPayment> cityPayments, List<InvoiceInfo> invoiceInfos, List<Billlist> invoiceBills, List<Billdetailedlist> invoiceBilldetaileds, List<Dayoverdate> dayoverdates, List<ScrapDish> scrapDishes, List<PaymentRecords> paymentRecords, List<ShSpellfooddetailed> spellfooddetaileds,List<YiDingDeposit> yiDingDeposits,List<YiDing> yidingrecords,List<YiDingDishes> yidingdishes,boolean flag) {
        // Returns true if any list holds at least one row, or if flag was already true on entry.
        // Flag is only ever raised here, never cleared. Null and empty lists count the same and
        // are skipped. Each non-empty list logs its own size line.
        if (!Utils.isListNull(refundRecords)) {
            logger.info("refundRecords数据量------>" + refundRecords.size());
            flag = true;
        }
        if (deleteDishess != null && deleteDishess.size() != 0) {
            logger.info("deleteDishess数据量------>" + deleteDishess.size());
            flag = true;
        }
        if (counterBills != null && counterBills.size() != 0) {
            logger.info("counterBills数据量------>" + counterBills.size());
            flag = true;
        }

        if (takeoutfoodbills != null && takeoutfoodbills.size() != 0) {
            logger.info("takeoutfoodbills数据量------>" + takeoutfoodbills.size());
            flag = true;
        }

        if (backtakeoutfoodbills != null && backtakeoutfoodbills.size() != 0) {
            logger.info("backtakeoutfoodbills数据量------>" + backtakeoutfoodbills.size());
            flag = true;
        }

        if (spellfooddetaileds != null && spellfooddetaileds.size() != 0) {
            logger.info("spellfooddetaileds数据量------>" + spellfooddetaileds.size());
            flag = true;
        }

        if (billdetaileds != null && billdetaileds.size() != 0) {
            logger.info("billdetaileds数据量------>" + billdetaileds.size());
            flag = true;
        }

        if (billdetailedPractices != null && billdetailedPractices.size() != 0) {
            logger.info("billdetailedPractices数据量------>" + billdetailedPractices.size());
            flag = true;
        }

        if (billdetailedskds != null && billdetailedskds.size() != 0) {
            logger.info("billdetailedskds数据量------>" + billdetailedskds.size());
            flag = true;
        }

        if (billpays != null && billpays.size() != 0) {
            logger.info("billpays数据量------>" + billpays.size());
            flag = true;
        }

        if (billdetailedtmps != null && billdetailedtmps.size() != 0) {
            logger.info("billdetailedtmps数据量------>" + billdetailedtmps.size());
            flag = true;
        }

        if (billrecoverlogs != null && billrecoverlogs.size() != 0) {
            logger.info("billrecoverlogs数据量------>" + billrecoverlogs.size());
            flag = true;
        }

        if (billrecoves != null && billrecoves.size() != 0) {
            logger.info("billrecoves数据量------>" + billrecoves.size());
            flag = true;
        }

        if (billpantries != null && billpantries.size() != 0) {
            logger.info("billpantries数据量------>" + billpantries.size());
            flag = true;
        }

        if (tablePriceChanges != null && tablePriceChanges.size() != 0) {
            logger.info("tablePriceChanges数据量------>" + tablePriceChanges.size());
            flag = true;
        }

        if (guqinglogs != null && guqinglogs.size() != 0) {
            logger.info("guqinglogs数据量------>" + guqinglogs.size());
            flag = true;
        }

        if (cashboxs != null && cashboxs.size() != 0) {
            logger.info("cashboxs数据量------>" + cashboxs.size());
            flag = true;
        }

        if (billfreedetaileds != null && billfreedetaileds.size() != 0) {
            logger.info("billfreedetaileds数据量------>" + billfreedetaileds.size());
            flag = true;
        }

        if (billbackdetaileds != null && billbackdetaileds.size() != 0) {
            logger.info("billbackdetaileds数据量------>" + billbackdetaileds.size());
            flag = true;
        }

        if (rsvncustomers != null && rsvncustomers.size() != 0) {
            logger.info("rsvncustomers数据量------>" + rsvncustomers.size());
            flag = true;
        }

        if (billorders != null && billorders.size() != 0) {
            logger.info("billorders数据量------>" + billorders.size());
            flag = true;
        }

        if (billordertellogs != null && billordertellogs.size() != 0) {
            logger.info("billordertellogs数据量------>" + billordertellogs.size());
            flag = true;
        }
        if (cityPayments != null && cityPayments.size() != 0) {
            logger.info("cityPayments数据量------>" + cityPayments.size());
            flag = true;
        }
        if(invoiceBills != null && invoiceBills.size()!=0){
            logger.info("invoiceBills数据量------>" + invoiceBills.size());
            flag = true;
        }
        if(invoiceBilldetaileds != null && invoiceBilldetaileds.size()!=0){
            logger.info("invoiceBilldetaileds数据量------>" + invoiceBilldetaileds.size());
            flag = true;
        }

        if (billshifts != null && billshifts.size() != 0) {
            logger.info("billshifts数据量------>" + billshifts.size());
            flag = true;
        }
        if (billshiftamounts != null && billshiftamounts.size() != 0) {
            logger.info("billshiftamounts数据量------>" + billshiftamounts.size());
            flag = true;
        }
        if (withdrawmoneys != null && withdrawmoneys.size() != 0) {
            logger.info("withdrawmoneys数据量------>" + withdrawmoneys.size());
            flag = true;
        }
        if (billgrantlogs != null && billgrantlogs.size() != 0) {
            logger.info("billgrantlogs数据量------>" + billgrantlogs.size());
            flag = true;
        }
        if (billeventtlogs != null && billeventtlogs.size() != 0) {
            logger.info("billeventtlogs数据量------>" + billeventtlogs.size());
            flag = true;
        }
        if (tabledirtyturncleans != null && tabledirtyturncleans.size() != 0) {
            logger.info("tabledirtyturncleans数据量------>" + tabledirtyturncleans.size());
            flag = true;
        }
        if (billdetailedhurrylogs != null && billdetailedhurrylogs.size() != 0) {
            logger.info("billdetailedhurrylogs数据量------>" + billdetailedhurrylogs.size());
            flag = true;
        }
        if (memberShipLevelChgBeans != null && memberShipLevelChgBeans.size() != 0) {
            logger.info("memberShipLevelChgBeans数据量------>" + memberShipLevelChgBeans.size());
            flag = true;
        }
        if (userSettings != null && userSettings.size() != 0) {
            logger.info("userSettings数据量------>" + userSettings.size());
            flag = true;
        }

        if (invoiceInfos != null && invoiceInfos.size() != 0) {
            logger.info("invoiceInfos数据量------>" + invoiceInfos.size());
            flag = true;
        }

        if (dayoverdates != null && dayoverdates.size() != 0) {
            logger.info("dayoverdates数据量------>" + dayoverdates.size());
            flag = true;
        }
        if (!Utils.isListNull(scrapDishes)) {
            logger.info("scrapDishes数据量------>" + scrapDishes.size());
            // Besides the count, the uuids of every scrap row are joined with commas into one log
            // line, so that line grows with the list.
            logger.info("kds报废数据uuid[{}]", Joiner.on(",").join(scrapDishes.stream().map(o -> o.getUuid()).collect(Collectors.toList())));
            flag = true;
        }

        if (!Utils.isListNull(paymentRecords)) {
            logger.info("paymentRecords数据量------>" + paymentRecords.size());
            flag = true;
        }

        if (!Utils.isListNull(yiDingDeposits)) {
            logger.info("yiDingDeposits数据量------>" + yiDingDeposits.size());
            flag = true;
        }
        if (!Utils.isListNull(yidingrecords)) {
            logger.info("yidingrecords数据量------>" + yidingrecords.size());
            flag = true;
        }
        if (!Utils.isListNull(yidingdishes)) {
            logger.info("yidingdishes数据量------>" + yidingdishes.size());
            flag = true;
        }
        if (!Utils.isListNull(cafeteriaDeposits)) {
            logger.info("cafeteriaDeposits数据量------>" + cafeteriaDeposits.size());
            flag = true;
        }

        return flag;
    }



    /**
     * 实时请求调用供应链接口
     */
    public void toSupplyChain() {
        String paydate;
        //检验OMP配置
        if (cacheService.getOmpSchema() != 0) {
            return;
        }
        //检验供应链接口地址配置
        Configure configure = cacheService.getConfigure();
        //立即退出
        if (configure == null) {
            return;
        }
        // Only logistics type 0 supports real-time outbound; any other type logs and returns.
        if (configure.getLogisticstype() != 0) {
            logger.info("正品贵德_供应链不支持实时出库");
            return;
        }
        String baseurl = configure.getLogisticsbaseurl();
        // The address must be non-empty and start with "http". It is later joined straight onto
        // "basicapi.php", so it has to end with a slash.
        if (StrUtil.isEmpty(baseurl) || !baseurl.startsWith("http")) {
            logger.error("---SUPPLY-CHAIN--未设置供应链地址，或设置的值不正确");
            return;
        }
        try {
            Parametersetting parametersetting = cacheService.getParameterSetting();
            Organizations organizations = cacheService.getOrganizations();
            //如果未设置供应链配置，退出
            if (configure.getLogisticsisopen() == null || configure.getButtmode() == null) {
                return;
            }
            //如果配置中未开启供应链，退出
            if (!"1".equals(configure.getLogisticsisopen()) || !"1".equals(configure.getButtmode())) {
                return;
            }
            //未设置参数，退出
            if (parametersetting == null) {
                return;
            }
            //未开启供应链配置，退出
            if (parametersetting.getIslogisticsopen() != 1) {
                return;
            }

            //获取供应链上传日期
            paydate = carryOverDateService.getDate(1);

            //查询没有上传成功的订单
            List<Bill> billList = billDao.getNoUploadDataForChain(paydate);
            JSONObject orders = new JSONObject();
            List<Bill> bills = new ArrayList<>();
            if (billList != null && billList.size() > 0) {
                //获取费用部方
                List<Costdepartment> costdepartments = costdepartmentDao.getAll();
                // Departments with status 2 are dropped before any order is built.
                costdepartments = costdepartments.stream().filter(cost -> cost.getStatus() != 2).collect(Collectors.toList());
                //是否日结时间 1是 0否
                int isend = 0;
                BillValidate billValidate = billValidateDao.get();
                if (!Objects.isNull(billValidate)) {
                    // isend is 1 only when a validation row exists and its date equals paydate; no
                    // row also gives 0.
                    if (Objects.equals(billValidate.getDate(), paydate)) {
                        isend = 1;
                    }
                }
                for (int j = 0; j < billList.size(); j++) {

                    //订单
                    Bill bill = billList.get(j);

                    //构建订单
                    JSONObject order = createOrder(bill, configure, isend, costdepartments);

                    if (order != null) {
                        // Keys are the bill's position in billList, so a bill that yields no order
                        // leaves a gap. With three bills and a null middle order, the keys are "0"
                        // and "2".
                        orders.put(String.valueOf(j), order);
                        logger.info(
                                "供应链结账上传账单id：" + bill.getBillid());
                    } else {
                        // Bills that give no order are collected and their status is updated right
                        // after the loop. That happens before the post and regardless of its
                        // result.
                        bills.add(bill);
                    }

                }

            }
            //更新账单状态
            updateChainUploadStatus(bills);

            //查询反结账数据，并添加到订单集合中
            int baseIndex = 0;
            List<Integer> integers1 = new ArrayList<>();
            List<CounterCheckout> counterCheckouts = counterCheckoutDao.getNouploadData(paydate);
            if (counterCheckouts != null && counterCheckouts.size() > 0) {
                for (int i = 0; i < counterCheckouts.size(); i++) {
                    // The ids are kept so these rows are flagged only after the remote side
                    // reports success.
                    integers1.add(Integer.valueOf(counterCheckouts.get(i).getId()));
                    //每一次位移
                    baseIndex = orders.size() - 1;
                    // Each row goes under key orders.size(); with entries under "0", "1" and "2",
                    // the next lands under "3". The stored order data is sent as it is, not
                    // rebuilt.
                    orders.put(String.valueOf(baseIndex + 1), counterCheckouts.get(i).getOrderdata());

                    logger.info("反结上传失败数据表md_countercheckout的id：" + counterCheckouts.get(i).getId());
                }
            }


            // front is the current time in milliseconds. sign is the MD5 of front followed by the
            // API password. Both go in the body, and the password itself is not sent.
            String front = String.valueOf(System.currentTimeMillis());
            String sign = Utils.toMd5(front + configure.getLogisticsapipwd());
            //调用请求接口，
            StringBuffer url = new StringBuffer();
            url.append(baseurl);
            url.append("basicapi.php?do=orderInfo&type=add&apikey=");
            url.append(configure.getLogisticsapikey());
            url.append("&sid=");
            // A null organizations fails here and ends in the outer catch, so nothing is posted in
            // that run.
            url.append(organizations.getOgnid());
            url.append("&day=");
            url.append(paydate);
            //有订单数据在上传
            if (orders.size() > 0) {
                Organizations finalOrganizations = organizations;
                // The post runs on the pool, so toSupplyChain returns before the result is known.
                // Exceptions thrown inside this block are not caught by the outer catch.
                threadPoolTaskExecutor.execute(() -> {
                    //地址中含有apikey，日志只记录基础地址
                    logger.info("供应链结账上传日期：" + paydate + "，地址：" + baseurl);
                    //参数map
                    Map<String, String> reqparams = new HashMap<>();
                    reqparams.put("front", front);
                    reqparams.put("sign", sign);
                    reqparams.put("arr", orders.toString());
                    String logisticsResult = HttpClientUtils.closeablePost(url.toString(), reqparams);
                    logger.info("供应链结账订单实时上传，供应链返回结果：" + logisticsResult);
                    ObjectMapper mapper = new ObjectMapper();
                    Map<String, Object> chainResultMap = null;
                    try {
                        if (logisticsResult != null) chainResultMap = mapper.readValue(logisticsResult, Map.class);
                        else logger.info("供应链结账实时出库上传失败");

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Success needs code equal to the string "1" and success true. Only then are
                    // the bills and the saved counter-checkout ids updated.
                    if (chainResultMap != null && "1".equals(chainResultMap.get("code")) && (boolean) chainResultMap.get("success")) {
                        logger.info("供应链结账实时出库上传成功");
                        // This passes the whole billList, including bills already updated after
                        // the loop for having no order.
                        updateChainUploadStatus(billList);
                        if (integers1.size() > 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("list", integers1);
                            counterCheckoutDao.updateuploadStatus(map);
                        }
                    } else {
                        String info = "";
                        // A null map means either no response or a body that could not be read as
                        // JSON.
                        if (chainResultMap == null) {
                            info = "供应链服务已停止，请联系供应链相关人员！";
                        } else {
                            // desc takes precedence over msg. With neither present, info stays
                            // empty and no message is sent.
                            info = chainResultMap.get("desc") == null
                                    ? chainResultMap.get("msg") == null ? "" : chainResultMap.get("msg").toString()
                                    : chainResultMap.get("desc").toString();
                        }
                        if (Utils.isNullOrEmpty(info)) {
                            logger.info("发送钉钉消息info为空，暂不发送此消息!");
                        } else {
                            sendToDingdingForChainOrders(finalOrganizations, "门店名称：" + finalOrganizations.getOgnname() + "供应链实时结账账单上传失败，\r\n错误信息：" + info + "\r\n云端IP:" + PathUtil.getWebUrl() + "上传日期:" + paydate);
                        }
                    }

                });
            }
        } catch (Exception e) {
            // Exceptions inside the try, up to the hand-off to the pool, are logged and swallowed,
            // so callers never see them.
            logger.info("实时出库上传供应链订单数据失败，", e);
        }
    }

    /**
     * 批量更新供应链结账上传状态
     */
    private void updateChainUploadStatus(List<Bill> billList) {
        // Null or empty input does nothing.
        if (billList == null || billList.size() == 0) return;
        //按账期分组更新
        Map<Integer, List<Bill>> billsMap = billList.stream().collect(Collectors.groupingBy(Bill::getPaylines));
        for (Integer paylines : billsMap.keySet()) {
            List<String> billids = billsMap.get(paylines).stream().map(Bill::getBillid).collect(Collectors.toList());
            if (!Utils.isListNull(billids)) {
                billDao.updateChainuploadStatus(paylines, billids);
            }
        }

    }


}
