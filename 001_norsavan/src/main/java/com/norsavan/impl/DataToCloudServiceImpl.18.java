package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.OSSUtil;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.SyncDataToStoreDao;
import com.norsavan.dao.UploadTaskDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.ParameterConfig;
import com.norsavan.model.UploadTask;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.ParameterConfigService;
import com.norsavan.service.UploadTaskService;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Autowired
    private ParameterConfigService parameterConfigService;

    @Autowired
    private UploadTaskDao uploadTaskDao;

    @Autowired
    private UploadTaskService uploadTaskService;

    @Autowired
    private SyncDataToStoreDao syncDataToStoreDao;

    @NotTransactional
    private void uploadOrderByOmpOss(UploadTask task) {
        String merchantId = "";//商户id
        String brandId = "";//品牌id
        String ognId = "";//门店id

        Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
        // All three ids must be present. If any is missing, the upload is aborted with an
        // exception, so no order is sent with an empty merchant, brand or store id.
        if(configfMap != null && configfMap.get("fdc_merchantid") != null && configfMap.get("fdc_thirdbrandid") != null &&
                configfMap.get("fdc_thridognid") != null){
            merchantId = configfMap.get("fdc_merchantid").toString();
            brandId = configfMap.get("fdc_thirdbrandid").toString();
            ognId = configfMap.get("fdc_thridognid").toString();
        }else{
            throw new RuntimeException("未同步OMP基础数据 商户/品牌/门店的uuid");
        }

        String saleDate = task.getExt1();
        //必须有订单归属营业日，否则提出警告；有biz_id时更新订单以便重新生成上传任务
        if (StringUtils.isEmpty(saleDate)) {
            if (StringUtils.isEmpty(task.getBizId())) {
                logger.info("订单数据上传OSS失败，ext1为空（即订单归属营业日）导致不能明确订单上传OSS的目录，另biz_id为空导致不能明确具体哪笔订单导致不能重新生成上传任务");
            } else {
                logger.info(task.getBizId() + " 订单数据上传OSS失败，ext1为空（即订单归属营业日）导致不能明确订单上传OSS的目录，该上传认为更新为上传成功状态，根据biz_id指定具体订单重新生成上传任务");
                // Marks the order by bizId so a new upload task is generated for it. The current
                // task then returns normally and is counted as done.
                billDao.updateByOmpBillid(task.getBizId());
            }
            // Returns without throwing, so the caller treats this task as successful even though
            // nothing was uploaded.
            return;
        }

        DateFormat dateFormat = DateFormatThreadLocal.ymd.get();
        //设置严格的日期格式
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(saleDate);
        } catch (ParseException e) {
            if (StringUtils.isEmpty(task.getBizId())) {
                logger.info("订单数据上传OSS失败，ext1为空（即订单归属营业日）不能明确订单上传OSS的目录，另biz_id为空导致不能明确具体哪笔订单导致不能重新生成上传任务");
            } else {
                logger.info(task.getBizId() + " 订单数据上传OSS失败，ext1为空（即订单归属营业日）导致不能明确订单上传OSS的目录，该上传认为更新为上传成功状态，根据biz_id指定具体订单重新生成上传任务");
                billDao.updateByOmpBillid(task.getBizId());
            }

            return;
        }

        Map<String, String> resMap = OSSUtil.uploadOrderJson(merchantId, brandId, ognId, task.getBizId(), saleDate, task.getPayload());
        // A null upload result ends the task quietly. Nothing is recorded and the order center is
        // not notified.
        if (resMap == null) {
            return;
        }
        // The upload is recorded before the order center is notified, so it is kept even if the
        // notification fails.
        insertUploadDataValidate(resMap.get("encryptedValue"), 1);
        toOrderCenter(merchantId, brandId, ognId, resMap);
    }

    private void warningUpLoadOrderToOSS(String billNo, String saleDate) {
        logger.info("订单" + billNo + "营业日格式错误导致订单不能上传OSS，需人为检查订单数据是否正确，订单归属营业日：" + saleDate);
    }

    private void toOrderCenter(String merchantId, String brandId, String ognId, Map<String, String> resMap) {
        boolean flag = true;
        // The isuploadossorder switch is consulted only when the schema is 0. There, a missing
        // config or the value "0" suppresses the notice. Any other schema always notifies.
        if (cacheService.getOmpSchema() == 0) {
            ParameterConfig parameterConfig = parameterConfigService.getOneByKey("isuploadossorder");

            if (parameterConfig == null || "0".equals(parameterConfig.getValue())) {
                flag = false;
            }
        }

        if (!flag) {
            logger.info("上传OSS成功，不需要通知订单中心");
            return;
        }

        Map<String, String> sendResMap = handleToOrderCenter(merchantId, brandId, ognId, resMap);
        if (sendResMap == null) {
            return;
        }

        carryOverDateService.saveNetworkInterfaceCall(2, "post", sendResMap.get("params"), sendResMap.get("msg"), false, sendResMap.get("url"), "");
    }

    /**
     * Returns null when the order center answers code 200. Otherwise it returns the send map with
     * a "msg" of at most 100 characters, which is logged as a failed call.
     */
    private Map<String, String> handleToOrderCenter(String merchantId, String brandId, String ognId, Map<String, String> resMap) {
        Map<String, String> sendResMap = OSSUtil.sendMsg(merchantId, brandId, ognId, resMap.get("ossPath"), resMap.get("type"), null);
        String pushResult = sendResMap.get("result");
        if (pushResult != null) {
            JSONObject jsonObj = JSONObject.parseObject(pushResult);
            if (jsonObj.get("code") != null) {

                // The code is compared as text, so both 200 and "200" count as success.
                if ("200".equals(jsonObj.get("code").toString())) {
                    logger.info("上传OSS成功，通知订单中心成功：" + jsonObj.toJSONString());
                    return null;
                }

                if (jsonObj.getString("msg") == null) {
                    sendResMap.put("msg", "支付中心未给出任何提示信息code：" + jsonObj.getString("code"));
                } else if (jsonObj.getString("msg") != null && jsonObj.getString("msg").length() > 100) {
                    sendResMap.put("msg", jsonObj.getString("msg").substring(0, 100));
                } else {
                    sendResMap.put("msg", jsonObj.getString("msg"));
                }
            } else {
                if (jsonObj.toJSONString().length() > 100) {
                    sendResMap.put("msg", jsonObj.toJSONString().substring(0, 100));
                } else {
                    sendResMap.put("msg", jsonObj.toJSONString());
                }
            }
        } else {
            // A null result means no response came back at all.
            sendResMap.put("msg", "未收到请求结果，门店网络异常或URL错误");
        }
        return sendResMap;
    }

    /**
     * 上传已结订单数据，定时任务
     */
    @NotTransactional
    public void uploadOrder() {
        //逐个取出上传任务并执行
        logger.info("上传已结订单定时任务开始>>");
        // Drains the queue one task at a time until popTask returns null or a task with no type.
        // Each task is marked 2 on success and 3 on failure, so a failed task does not stop the
        // loop.
        while (true) {
            UploadTask task = uploadTaskService.popTask();
            //task为空 或 type为空，则认为是无用的task
            if (task == null || task.getType() == null) {
                break;
            }
            final String orderId = task.getBizId();
            logger.info("task >> begin id:{}", orderId);
            boolean result = doUploadTask(task);
            if (result) {
                logger.info("task >> updateUploadStatus id:{}", orderId);
                uploadTaskDao.updateStatus(task.getId(), 2);
                logger.info("task >> updateStatus success id:{}", orderId);
            } else {
                uploadTaskDao.updateStatus(task.getId(), 3);
                logger.info("task >> updateStatus fail id:{}", orderId);
            }
            logger.info("task >> end id:{}", orderId);
        }

        logger.info("upload task not found");

        // Runs once the queue is drained, whether or not any task failed.
        toSupplyChain();
    }

    /**
     * Builds one surcharge line for each fee type whose price or cost is non-zero. A cost
     * department with cdno "9999" must exist, because it is looked up first and get() throws
     * NoSuchElementException when it is absent.
     */
    public List<JSONObject> getFujiaxiangList(Bill bill, List<Costdepartment> costdepartments) {
        List<JSONObject> list = new ArrayList<>();

        //没有配置浮加项成本中心，则所有成本归属默认主成本中心
        int defaultcdid = costdepartments.stream().filter(c -> "9999".equals(c.getCdno())).findFirst().get().getCdid();
        //超时费 -csf_001
        String dishesno = "csf_001";
        String dishesname = "超时费";
        List<Costdepartment> costdepartmentList = costdepartments.stream().filter(c -> c.getIstimeout() == 1).collect(Collectors.toList());
        // If several cost departments carry the flag, the first in list order wins. If none does,
        // the "9999" department is used.
        Integer cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        JSONObject csfJson = new JSONObject();
        csfJson.put("dnid", -3);
        csfJson.put("dnname", "常规");
        csfJson.put("count", 1);
        csfJson.put("dishesno", dishesno);
        csfJson.put("dishesname", dishesname);
        csfJson.put("cdid", cdid);
        if(bill.getTimeoutprice() != 0d || bill.getTimeoutrealprice() !=0d){
            csfJson.put("price", bill.getTimeoutprice());
            csfJson.put("cost", bill.getTimeoutrealprice());
            list.add(csfJson);
        }
        //服务费 -fwf_001
        dishesno = "fwf_001";
        dishesname = "服务费";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIsservicecost() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject fwfJson = new JSONObject();
        fwfJson.put("dnid", -3);
        fwfJson.put("dnname", "常规");
        fwfJson.put("count", 1);
        fwfJson.put("dishesno", dishesno);
        fwfJson.put("dishesname", dishesname);
        fwfJson.put("cdid", cdid);
        if ((bill.getServiceamount() != 0d) || (bill.getServicerealprice() != 0d)) {
            fwfJson.put("price", bill.getServiceamount());
            fwfJson.put("cost", bill.getServicerealprice());
            list.add(fwfJson);
        }

        //茶位费 -cwf_001
        dishesno = "cwf_001";
        dishesname = "茶位费";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIsteacost() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject cwfJson = new JSONObject();
        cwfJson.put("dnid", -3);
        cwfJson.put("dnname", "常规");
        cwfJson.put("count", 1);
        cwfJson.put("dishesno", dishesno);
        cwfJson.put("dishesname", dishesname);
        cwfJson.put("cdid", cdid);
        if ((bill.getTeaamount() != 0d) || (bill.getTearealprice() != 0d)) {
            cwfJson.put("price", bill.getTeaamount());
            cwfJson.put("cost", bill.getTearealprice());
            list.add(cwfJson);
        }

        //小费 -xf_001
        dishesno = "xf_001";
        dishesname = "小费";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIstipping() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject xfJson = new JSONObject();
        xfJson.put("dnid", -3);
        xfJson.put("dnname", "常规");
        xfJson.put("count", 1);
        xfJson.put("dishesno", dishesno);
        xfJson.put("dishesname", dishesname);
        xfJson.put("cdid", cdid);
        if ((bill.getGratuity() != 0d) || (bill.getGratuityrealprice() != 0d)) {
            xfJson.put("price", bill.getGratuity());
            xfJson.put("cost", bill.getGratuityrealprice());
            list.add(xfJson);
        }

        //营业外收入 -yyw_001
        dishesno = "yyw_001";
        dishesname = "营业外收入";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIsbusinessincome() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject yywJson = new JSONObject();
        yywJson.put("dnid", -3);
        yywJson.put("dnname", "常规");
        yywJson.put("count", 1);
        yywJson.put("dishesno", dishesno);
        yywJson.put("dishesname", dishesname);
        yywJson.put("cdid", cdid);
        if ((bill.getNoconsume() != 0d) || (bill.getNoconsumerealprice() != 0d)) {
            yywJson.put("price", bill.getNoconsume());
            yywJson.put("cost", bill.getNoconsumerealprice());
            list.add(yywJson);
        }

        //餐盒费 -chf_001
        dishesno = "chf_001";
        dishesname = "餐盒费";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIsboxcost() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject chfJson = new JSONObject();
        chfJson.put("dnid", -3);
        chfJson.put("dnname", "常规");
        chfJson.put("count", 1);
        chfJson.put("dishesno", dishesno);
        chfJson.put("dishesname", dishesname);
        chfJson.put("cdid", cdid);
        if ((bill.getPacking() != 0d) || (bill.getPackingrealprice() != 0d)) {
            chfJson.put("price", bill.getPacking());
            chfJson.put("cost", bill.getPackingrealprice());
            list.add(chfJson);
        }

        return list;
    }

    /**
     * 根据成本中心配置，拼接浮加项子订单
     */
    @Override
    public int fujiaxiangSpellfood(JSONObject o_order_item, Bill bill, List<Costdepartment> costdepartments) {
        List<JSONObject> fujiaxiangList = getFujiaxiangList(bill, costdepartments);
        int size = 0;
        for (JSONObject jsonObject : fujiaxiangList) {

            if (jsonObject.getDouble("price") == 0d && jsonObject.getDouble("cost") == 0d) {
                continue;
            }
            JSONObject bizContent = new JSONObject();
            //子订单交易ID
            bizContent.put("oiid", UUID.randomUUID().toString().replace("-",""));
            // 结账状态
            bizContent.put("itemstatus", 2);
            bizContent.put("oitype", 1);
            // 0-否，1-是
            bizContent.put("bgift", 0);
            //子订单原因
            bizContent.put("oimemo", "");
            //单价
            bizContent.put("price", jsonObject.getDouble("price"));
            //实际价格
            bizContent.put("amount", jsonObject.getDouble("price"));
            //菜品或做法折扣前总价(price*count)
            bizContent.put("oitotal", jsonObject.getDouble("price"));
            //成本
            bizContent.put("oicost", jsonObject.getDouble("cost"));
            //待传
            bizContent.put("delivertime", "null");
            //菜品或浮加项uuid
            bizContent.put("did", jsonObject.getString("dishesno"));
            //做法uuid
            bizContent.put("duid", -3);
            // 子订单对应成本中心uuid
            bizContent.put("dmid", jsonObject.getIntValue("cdid"));
            //母订单交易ID
            bizContent.put("oid", bill.getBillid());
            //门店ID
            bizContent.put("sid", bill.getOgnid());

            // These fields hold the four-letter text "null", not a JSON null.
            bizContent.put("costmoney", "null");
            bizContent.put("assistduid", "null");
            bizContent.put("assistamount", "null");
            // Keys are "0", "1", "2"… in insertion order, and the returned size is the number of
            // lines added.
            o_order_item.put(String.valueOf(size++), bizContent);
        }
        return size;
    }
}
