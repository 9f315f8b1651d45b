package com.norsavan.impl;
import cn.hutool.core.io.FileUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.norsavan.bean.OssClientConfig;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Configure;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.DataBillToOSS;
import com.norsavan.model.Organizations;
import com.norsavan.model.Shbilldetailedlist;
import com.norsavan.service.CacheService;
import com.norsavan.service.DataToCloudService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {
    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private CacheService cacheService;

    public Map<String, Object> compareDbFromOSS(String fileName, int uploadType, Organizations organizations, String key,
                                 String dateList) {
        DataBillToOSS dataBillToOSS = new DataBillToOSS();
        dataBillToOSS.setOgnId(organizations.getOgnid());
        dataBillToOSS.setOmsId(organizations.getOmsid());
        List<String> ossKeys = new ArrayList<>();
        ossKeys.add(key);
        dataBillToOSS.setOssKey(ossKeys);
        dataBillToOSS.setPrefix("");
        dataBillToOSS.setUploadType(String.valueOf(uploadType));
        dataBillToOSS.setDateList(dateList);
        String url = PathUtil.getWebUrl() + "data/compareDbFromOSS.do";
        String result = HttpClientUtils.toHttpPost(url, JSON.toJSONString(dataBillToOSS));
        Map<String, Object> resultMap = new HashMap<>();
        if (StringUtils.isEmpty(result)) {
            logger.info("订单数据上传到OSS成功，通知云端拉取数据失败，门店访问云端地址失败："+url);
            // With no reply, the request body is saved to a temp file so the no-argument
            // compareDbFromOSS can resend it later.
            createTempFile(fileName, uploadType, dataBillToOSS);
            resultMap.put("code", "1");
            resultMap.put("msg", "Operationfailed");

        } else {
            logger.info("订单数据上传到OSS成功，通知云端拉取数据结果："+result);
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                if ("0".equals(jsonObject.getString("code"))) {
                    resultMap.put("code", "0");
                    resultMap.put("msg", "Successfuloperation!");
                    logger.info("订单数据上传到OSS成功，通知云端拉取数据成功");
                } else {
                    resultMap.put("code", "1");
                    resultMap.put("msg", "Operationfailed");
                    logger.info("订单数据上传到OSS成功，通知云端拉取数据成功，云端返回失败，需要重新通知后台");
                    createTempFile(fileName, uploadType, dataBillToOSS);
                }
            } catch (Exception e) {
                //解析云端返回数据失败时视为成功，不再重传该批次
                resultMap.put("code", "0");
                resultMap.put("msg", "Successfuloperation!");
                logger.info("订单数据上传到OSS成功，通知云端拉取数据成功，解析云端返回数据失败，门店不再重传该批次订单，如需上传请手动补传："+e.getMessage(), e);
            }
        }
        return resultMap;
    }

    /**
     * Any failure while writing is only logged, so the batch is then not retried. The file is
     * named uploadType_time_fileName.txt under the temp directory's uploaddatafile folder.
     */
    public void createTempFile(String fileName,int uploadType,DataBillToOSS dataBillToOSS){
        String temp = FileUtil.getTmpDirPath();
        // This adds the separator only when the temp path lacks one, giving the same folder on
        // either form.
        if (!temp.endsWith(File.separator)) {
            temp += File.separator + "uploaddatafile" + File.separator;
        } else {
            temp += "uploaddatafile" + File.separator;
        }
        File file = new File(temp);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            // The current time goes through the ymdhms format, is parsed back, and is then
            // formatted as ymdhms2 for the file name.
            String filename = uploadType + "_" + DateFormatThreadLocal.ymdhms2.get().format(DateFormatThreadLocal.ymdhms2.get().parse(DateFormatThreadLocal.ymdhms.get().format(new Date()))) + "_" + fileName + ".txt";
            String pathname = file.getPath() + "/" + filename;

            file = new File(pathname);

            logger.info("订单数据上传到OSS成功，通知云端拉取数据成功，云端返回失败，需要重新通知后台，生成临时文件："+pathname);
            FileUtil.writeUtf8String(JSON.toJSONString(dataBillToOSS), file);
        } catch (Exception e) {
            logger.info("订单数据上传到OSS成功，通知云端拉取数据出现问题："+e.getMessage(), e);
        }
    }

    public void compareDbFromOSS() {
        // When the schema value is 1, no pending notifications are resent.
        if (cacheService.getOmpSchema() == 1) {
            return;
        }
        //读取上次通知失败时生成的临时文件
        String temp = FileUtil.getTmpDirPath();
        if (!temp.endsWith(File.separator)) {
            temp += File.separator + "uploaddatafile" + File.separator;
        } else {
            temp += "uploaddatafile" + File.separator;
        }
        File[] files = new File(temp).listFiles();
        // listFiles returns null when the folder was never created, meaning no failed
        // notifications exist.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String data = FileUtil.readUtf8String(file);
            // Empty files carry nothing to resend and are removed so they are not read again.
            if (StringUtils.isEmpty(data)) {
                if (file.exists()) {
                    file.delete();
                }
            } else {
                String url = PathUtil.getWebUrl() + "data/compareDbFromOSS.do";
                String result = HttpClientUtils.toHttpPost(url, data);
                // A file is deleted only on code "0". An empty reply, a failure code or an
                // unparsable reply leaves it for the next pass.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if ("0".equals(jsonObject.getString("code"))) {
                            logger.info("（补）订单数据上传到OSS成功，通知云端拉取数据成功，并删除临时文件："+file.getName());
                            file.delete();
                        } else {
                            logger.info("（补）订单数据上传到OSS成功，通知云端拉取数据成功，云端返回失败，需要重新通知后台");
                        }
                    } catch (Exception e) {
                        logger.info("（补）订单数据上传到OSS成功，通知云端拉取数据成功，解析云端返回数据失败，需要重新通知后台："+e.getMessage(), e);
                    }
                }
            }
        }

    }

    private OSSClient createOssClient(OssClientConfig config) {
        // Without a config no client is built, and callers get null.
        if (config == null) {
            return null;
        }
        return new OSSClient(config.getEndpointOut(),
                new DefaultCredentialProvider(config.getAccessKeyId(), config.getAccessKeySecret()), null);
    }

    /**
     * Builds one Shbilldetailedlist per detail line. An empty detail list gives an empty result.
     * Each line carries a benefit type and an amount.
     */
    private List<Shbilldetailedlist> getShbilldetailedlists(List<Billdetailedtps> billdetailedtpsList, List<Billdetailedlist> billdetailedlists, List<Billlist> billlists) {
        List<Shbilldetailedlist> shbilldetailedlists = new ArrayList<>();
        if (!Utils.isListNull(billdetailedlists)) {
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                Shbilldetailedlist shbilldetailedlist = new Shbilldetailedlist();
                BeanUtils.copyProperties(billdetailedlist, shbilldetailedlist);
                //合并整单备注和菜品备注
                shbilldetailedlist.setRemark(ComputeUtil.wholeNote(shbilldetailedlist.getWholenote(), shbilldetailedlist.getRemark()));
                // With no rule matching, the flag stays 0 and the amount is receivableprice minus
                // freeafterprice.
                int benefitflag = 0;
                double benefitamount = ComputeUtil.sub(shbilldetailedlist.getReceivableprice(), shbilldetailedlist.getFreeafterprice());
                // Weighed lines (isnoweighing not 0) use czcount as the quantity.
                double count = shbilldetailedlist.getIsnoweighing() == 0 ? shbilldetailedlist.getCount() : shbilldetailedlist.getCzcount();
                if (!Utils.isListNull(billlists)) {
                    // Only lines that are not returned and have a non-negative count are matched
                    // to their bill. Only the first bill with the same billid is used, and its
                    // billno is copied.
                    if (shbilldetailedlist.getBackflag() == 0 && shbilldetailedlist.getCount() >= 0) {
                        for (Billlist billlist : billlists) {
                            if (billlist.getBillid().equals(shbilldetailedlist.getBillid())) {
                                if (billlist.getDstype() == 1) {//单品打折
                                    benefitflag = 4;
                                    benefitamount = ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), (100 - billdetailedlist.getDiscount()) / 100), count);
                                }
                                if(billlist.getDstype() == 6) { //单品满减
                                    benefitflag = 4;
                                    benefitamount = billdetailedlist.getDiscountamount();
                                }
                                if (billlist.getDstype() == 3) {//单品优惠
                                    benefitflag = 6;
                                    benefitamount = ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(billdetailedlist.getPrice(), (100 - billdetailedlist.getDiscount()) / 100)), count);
                                }
                                if (billlist.getDstype() == 2) {//商品满减
                                    benefitflag = 5;
                                    benefitamount = shbilldetailedlist.getFullcutprice();
                                }
                                if (billlist.getDstype() == 4) {//APP优惠
                                    benefitflag = 8;
                                    benefitamount = shbilldetailedlist.getAppoffersprice();
                                }
                                shbilldetailedlist.setBillno(billlist.getBillno());
                                break;
                            }
                        }
                    }
                }
                // The checks below run in order and each overwrites the flag and amount, so the
                // last match wins. APP offers take precedence over everything, and they also
                // override the bill-level dstype choice above.
                if (shbilldetailedlist.getFreeflag() == 1) {//免费
                    benefitflag = 1;
                    benefitamount = ComputeUtil.mul(billdetailedlist.getPricea(), count);
                }
                if (shbilldetailedlist.getDandiscountflag() == 1) {//单品折扣
                    benefitflag = 2;
                    benefitamount = ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), (100 - billdetailedlist.getDiscount()) / 100), count);
                }
                if (shbilldetailedlist.getBuyagainflag() == 2) {//再来一份折扣
                    benefitflag = 3;
                    benefitamount = ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), (100 - billdetailedlist.getBuyagaindiscount()) / 100), count);
                }
                if (shbilldetailedlist.getFullcutflag() == 1 ) {//商品满减
                    benefitflag = 5;
                    benefitamount = shbilldetailedlist.getFullcutprice();
                }
                if (shbilldetailedlist.getSpecialOffer() != 1) {
                    //不等于第三方菜品  ratedprice -price
                    if(billdetailedlist.getDiscount() == 100)
                    {
                        // This only applies at discount 100, when the rated price differs from the
                        // sold price. For example, pricea 30, price 25 and count 2 give a benefit
                        // of 10.
                        if(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()) != 0)
                        {
                            benefitflag = 6;
                            benefitamount = ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), count);
                        }

                    }
                }
                if(shbilldetailedlist.getSpecialOffer()==1){
                    //第三方菜品 ratedprice -price
                    benefitflag = 7;
                    benefitamount  = ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), count);
                }




                if (shbilldetailedlist.getAppoffersprice() != 0) {//APP优惠
                    benefitflag = 8;
                    benefitamount = shbilldetailedlist.getAppoffersprice();
                }
                // A standalone dish adds practice amounts, using count or czcount by practicetype.
                // A package child (packageitemid set) adds weightpricea instead.
                if (shbilldetailedlist.getPackageflag() == 0) {
                    if(StringUtils.isEmpty(shbilldetailedlist.getPackageitemid())) {
                        shbilldetailedlist.setDishesamount(ComputeUtil.add(ComputeUtil.mul(shbilldetailedlist.getPricea(), count), ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getPracticetype() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount())));
                    }else{
                        // 子单品：收款价 * 数量 + weightpricea
                        shbilldetailedlist.setDishesamount(ComputeUtil.add(ComputeUtil.mul(shbilldetailedlist.getPricea(), count), billdetailedlist.getWeightpricea()));
                    }
                } else {
                    // Package lines recompute sales, rated cost and jiajia amounts from their
                    // children, matched by packageitemid equal to this line's billdetailedid.
                    // Weighed children use czcount for cost only.
                    double dishesamount = 0;
                    double ratedcost = 0;
                    double rpjiajiaamount = 0;
                    for (Billdetailedlist item : billdetailedlists) {
                        if (item.getPackageitemid().equals(shbilldetailedlist.getBilldetailedid())) {
                            dishesamount = ComputeUtil.add(dishesamount, ComputeUtil.add(ComputeUtil.mul(item.getPricea(), item.getCount()), item.getWeightpricea()));
                            ratedcost = ComputeUtil.add(ratedcost, ComputeUtil.mul(item.getRatedcost(), item.getIsnoweighing() == 1 ? item.getCzcount() : item.getCount()));
                            //商品加加金额
                            rpjiajiaamount = ComputeUtil.add(rpjiajiaamount,ComputeUtil.mul(item.getRpjiajiaamount(),item.getCount()));
                        }
                    }
                    shbilldetailedlist.setRpjiajiaamount(rpjiajiaamount);
                    shbilldetailedlist.setRatedcost(ratedcost);
                    shbilldetailedlist.setDishesamount(dishesamount);
                }
                // Toppings are summed as tppricea times count for this billdetailedid. Without the
                // flag or a topping list, tpamount keeps the copied value.
                if (shbilldetailedlist.getToppingflag() == 1 && !Utils.isListNull(billdetailedtpsList)) {
                    double tpAmount = 0;
                    //加料商品销售额
                    List<Billdetailedtps> billdetailedtpsList1 = billdetailedtpsList.stream().filter(bt -> bt.getBilldetailedid().
                            equals(shbilldetailedlist.getBilldetailedid())).collect(Collectors.toList());
                    for (Billdetailedtps billdetailedtps1 : billdetailedtpsList1) {
                        tpAmount = ComputeUtil.add(tpAmount, ComputeUtil.mul(billdetailedtps1.getTppricea().doubleValue(), billdetailedtps1.getCount().doubleValue()));
                    }
                    shbilldetailedlist.setTpamount(tpAmount);
                }
                shbilldetailedlist.setBenefitflag(benefitflag);
                shbilldetailedlist.setBenefitamount(benefitamount);
                shbilldetailedlist.setFreebillamount(0.0);
                shbilldetailedlists.add(shbilldetailedlist);
            }
        }
        return shbilldetailedlists;
    }

    public JSONObject createOrder(Bill bill, Configure configure, int isend, List<Costdepartment> costdepartments) {
        JSONObject order = new JSONObject();
        JSONObject o_order = new JSONObject();
        o_order.put("oid", bill.getBillid());
        o_order.put("orderstatus", 3);
        o_order.put("people", bill.getMember());// 人数
        o_order.put("payedamount", bill.getTotalconsume());
        o_order.put(
                "realrecieve",
                bill.getTotalconsume()
        );// 实付金额
        // The gross total is the dish consumption plus every surcharge, before any discount.
        o_order.put(
                "total",
                bill.getConsume()
                        + bill.getServiceamount()
                        + bill.getTeaamount()
                        + bill.getNoconsume()
                        + bill.getVouchernoconsume()
                        + bill.getGratuity()
                        + bill.getTimeoutprice()
        );
        o_order.put("cost", bill.getRealprice());
        o_order.put("totaldish", bill.getConsume());
        // Dish cost is consumption minus each kind of dish-level reduction.
        o_order.put(
                "costdish",
                bill.getConsume()
                        - bill.getPricediff()
                        - bill.getFreeAmount()
                        - bill.getDandiscountamount()
                        - bill.getDiscountamount()
                        - bill.getSpecialoffer()
        );
        // Service is stored after the bill discount, so multiplying by 100 and dividing by the
        // discount percent restores the full amount. For example, serviceamount 16 with discount
        // 80 gives 20. When serviceflag is 1, the next line overwrites this with consume times the
        // service rate.
        o_order.put("totalservice", bill.getServiceamount() * 100 / bill.getDiscount());
        if (bill.getServiceflag() == 1) {
            o_order.put("totalservice", bill.getConsume() * bill.getService() * 100 / bill.getDiscount());
        }
        o_order.put("costservice", bill.getServiceamount());
        o_order.put("newtime", DateFormatThreadLocal.ymdhms.get().format(bill.getDatetime()));
        o_order.put("checkouttime", DateFormatThreadLocal.ymdhms.get().format(bill.getPaytime()));
        o_order.put("memo", "");
        o_order.put("brid", "");
        o_order.put("tablenum", bill.getTables());
        // Only the first character of billno decides the type, so billno must be non-empty. Codes
        // 2 and 3 swap to 3 and 2, and any other prefix falls back to 1.
        String ordertype = bill.getBillno().substring(0, 1);
        if (ordertype.equals("1")) {//堂食
            o_order.put("ordertype", "1");
        } else if (ordertype.equals("2")) {//外卖
            o_order.put("ordertype", "3");
        } else if (ordertype.equals("3")) {//外带
            o_order.put("ordertype", "2");
        } else {
            o_order.put("ordertype", "1");
        }

        o_order.put("sid", bill.getOgnid());
        o_order.put("paymoney", bill.getTotalconsume());
        o_order.put("extradiscount", 0);
        // Discount is a percentage, so 80 becomes a rate of 0.8.
        o_order.put("rate", bill.getDiscount() / 100.0);
        o_order.put("tables", "");
        o_order.put("canceloriginoid", 0);
        o_order.put("cancelantioid", 0);
        o_order.put("cancelnewoid", 0);
        o_order.put("maling", bill.getChangeamount());
        o_order.put("rounding", bill.getPercentchangeamount());
        // Any isend other than 0 marks the bill as finished.
        if (isend == 0) {
            o_order.put("flag", 0);// 未完结的账单标识
        } else {
            o_order.put("flag", 1);// 已完结的账单标识
        }
        order.put("o_order", o_order);
        JSONObject o_order_item = new JSONObject();
        // Item keys are sequential string indices that continue from the count returned here, so
        // the extra entries come first and keys never collide.
        int count = fujiaxiangSpellfood(o_order_item, bill, costdepartments);
        List<Billdetailed> details = billdetailedDao.getByBillAndOgnid(bill.getBillid(), bill.getOgnid());
        for (int i = 0; i < details.size(); i++) {
            Billdetailed billdetailed = details.get(i);
            // Lines with a non-zero packageflag get no item of their own here. Toppings are
            // numbered straight after the dish they belong to.
            if (billdetailed.getPackageflag() == 0) {
                JSONObject orderItem = createOrderitem(billdetailed, bill.getOgnid(), bill.getTableid(), configure);
                o_order_item.put(String.valueOf(count++), orderItem);
                JSONArray array = createTopping(billdetailed, bill.getOgnid(), bill.getTableid());
                if (array.size() > 0) {
                    for (int j = 0; j < array.size(); j++) {
                        o_order_item.put(String.valueOf(count++), array.getJSONObject(j));
                    }
                }
            }
        }
        order.put("o_order_item", o_order_item);
        // A zero-total bill with no items yields null instead of an order, so callers must handle
        // a null return.
        if (bill.getTotalconsume() == 0 && o_order_item.size() == 0) {
            order = null;
        }
        return order;
    }

}
