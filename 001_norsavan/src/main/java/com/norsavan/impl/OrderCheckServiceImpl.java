/*
 * Checks stored orders for internal mismatches and reports them to a chat robot. It first deletes
 * failed-retry records using a cutoff seven days before now, then continues only if this node
 * passes the master check and two cache flags allow it. It then runs eleven DAO queries that each
 * return problem orders, and adds one labelled section listing their billno values for each
 * non-empty result. If any section was added, sendDing prefixes the message with store identity,
 * API version and gateway URL and posts it as JSON to the configured robot URL.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.druid.util.StringUtils;
import com.google.common.base.Joiner;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.MdEcoFailretryDao;
import com.norsavan.dao.OrderCheckDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.model.Organizations;
import com.norsavan.service.CacheService;
import com.norsavan.service.IOrderCheckService;
import com.norsavan.service.TaskService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderCheckServiceImpl implements IOrderCheckService {
    private static Logger log = LoggerFactory.getLogger(OrderCheckServiceImpl.class);
    /**
     * Read once when the class loads, so changing the dingtalk.robot.url setting takes effect only
     * after a restart.
     */
    private  static  final String orderCheckDingUrl = ConfUtil.getString("dingtalk.robot.url", "http://127.0.0.1:18089/robot/send?access_token=YOUR_ACCESS_TOKEN");
    @Autowired
    private OrderCheckDao orderCheckDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private TaskService taskService;
    @Autowired
    private CacheService cacheService;
    /**
     * Used only for the retry-record cleanup at the start of checkOrder.
     */
    @Autowired
    private MdEcoFailretryDao ecoFailretryDao;

    @Override
    public void checkOrder() {
       // The cleanup sits in its own try block and comes before the master check, so it runs on
       // every node, and any exception is only printed and never stops the order check.
       try {
           SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
           Calendar c = Calendar.getInstance();
           c.setTime(new Date());
           // The cutoff is the current time minus seven days, formatted as yyyy-MM-dd HH:mm:ss and
           // passed as a string to deleteByCreatetime; the returned count is logged.
           c.add(Calendar.DAY_OF_MONTH, -7);
           String day = format.format(c.getTime());
           int i = ecoFailretryDao.deleteByCreatetime(day);
           log.info("Eco结账失败订单删除成功！日期：{} 删除条数：{}", day, i);
       }catch (Exception e){
           e.printStackTrace();
       }
        // The screening and notification run only when checkMaster returns true, so nodes where it
        // returns false send no messages.
        if( !taskService.checkMaster() ){
            return ;
        }

        // Further guards read shared cache state: the task stops unless registerResult is 2 and
        // getOmpSchema is not 1.
        if(CacheServiceImpl.registerResult !=2 ){
            return;
        }
        if(cacheService.getOmpSchema() == 1){
            return;
        }
        // The random id ties the start and end log lines of one run together.
        String uuid = IdUtil.randomUUID();
        log.info(">>>>>>>>>执行错误订单筛查任务["+uuid+"]");
        //问题订单筛查
        List<Map<String,Object>> consumeList = orderCheckDao.consumeCheck();
        List<Map<String,Object>> costList = orderCheckDao.costCheck();
        List<Map<String,Object>> billList = orderCheckDao.billCheck();
        List<Map<String,Object>> packList = orderCheckDao.packCheck();
        List<Map<String,Object>> billPayList = orderCheckDao.billPayCheck();
        List<Map<String,Object>> specialOfferList = orderCheckDao.specialOfferCheck();
        List<Map<String,Object>> freeList = orderCheckDao.freeCheck();
        List<Map<String,Object>> singleDiscountList = orderCheckDao.singleDiscountCheck();
        List<Map<String,Object>> zaimaiList = orderCheckDao.zaimaiCheck();
        List<Map<String,Object>> billRealCheck = orderCheckDao.billRealCheck();
        List<Map<String,Object>> billpayCheck = orderCheckDao.billpayCheck();

        // msg starts empty and stays empty unless at least one list below is non-empty, which is
        // what decides later whether a message is sent.
        String msg = "";
        if(!Utils.isListNull(consumeList)){
            msg+="\r存在订单md_bill 中consume菜品合计和订单明细md_billdetailed 菜品合计（菜品原价）不相等订单";
            // Every row must carry a billno key, or toString throws. For example, rows with billno
            // A1 and A2 add a description line, then [A1,A2], then a dashed separator, each
            // starting with a carriage return.
            msg+="\r["+Joiner.on(",").join(consumeList.stream().map(z->z.get("billno").toString()).collect(Collectors.toList()))+"]";
            msg+="\r----------------------";
        }
        if(!Utils.isListNull(costList)){
            msg+="\r存在账单md_bill 的实收和账单明细md_billdetailed 的实收不相等订单";
            msg+="\r["+Joiner.on(",").join(costList.stream().map(z->z.get("billno").toString()).collect(Collectors.toList()))+"]";
            msg+="\r----------------------";
        }
        if(!Utils.isListNull(billList)){
            msg+="\r存在账单表md_bill表中查询订单本身各金额不相等订单(消费合计加上茶位费服务费=totalconsume+会员营销+特价+赠送+折扣方案优惠+满减方案优惠+抹零不相等)";
            msg+="\r["+Joiner.on(",").join(billList.stream().map(z->z.get("billno").toString()).collect(Collectors.toList()))+"]";
            msg+="\r----------------------";
        }
        if(!Utils.isListNull(packList)){
            msg+="\r存在套餐主项和套餐明细不相等订单";
            msg+="\r["+Joiner.on(",").join(packList.stream().map(z->z.get("billno").toString()).collect(Collectors.toList()))+"]";
            msg+="\r----------------------";
        }
        if(!Utils.isListNull(billPayList)){
            msg+="\r存在订单应收合计totalconsume+营业外收入=billpay表的支付金额不相等订单";
            msg+="\r["+Joiner.on(",").join(billPayList.stream().map(z->z.get("billno").toString()).collect(Collectors.toList()))+"]";
            msg+="\r----------------------";
        }
        if(!Utils.isListNull(specialOfferList)){
            msg+="\r存在特价优惠不相等订单";
            msg+="\r["+Joiner.on(",").join(specialOfferList.stream().map(z->z.get("billno").toString()).collect(Collectors.toList()))+"]";
            msg+="\r----------------------";
        }
        if(!Utils.isListNull(freeList)){
            msg+="\r存在赠送优惠不相等订单";
            msg+="\r["+Joiner.on(",").join(freeList.stream().map(z->z.get("billno").toString()).collect(Collectors.toList()))+"]";
            msg+="\r----------------------";
        }
        if(!Utils.isListNull(singleDiscountList)) {
            msg += "\r存在单品折扣优惠不相等订单";
            msg += "\r[" + Joiner.on(",").join(singleDiscountList.stream().map(z -> z.get("billno").toString()).collect(Collectors.toList())) + "]";
            msg += "\r----------------------";
        }
        if(!Utils.isListNull(zaimaiList)) {
            msg += "\r存在再买优惠不相等订单";
            msg += "\r[" + Joiner.on(",").join(zaimaiList.stream().map(z -> z.get("billno").toString()).collect(Collectors.toList())) + "]";
            msg += "\r----------------------";
        }
        if(!Utils.isListNull(billRealCheck)) {
            msg += "\r存在订单实收与支付表时候不等订单";
            msg += "\r[" + Joiner.on(",").join(billRealCheck.stream().map(z -> z.get("billno").toString()).collect(Collectors.toList())) + "]";
            msg += "\r----------------------";
        }
        if(!Utils.isListNull(billpayCheck)) {
            msg += "\r存在支付表本身分账不正确订单";
            msg += "\r[" + Joiner.on(",").join(billpayCheck.stream().map(z -> z.get("billno").toString()).collect(Collectors.toList())) + "]";
            msg += "\r----------------------";
        }

        // The organization is read even when nothing will be sent; sendDing accepts null and then
        // leaves the store line blank.
        Organizations organizations = organizationsDao.getStoreOrg();
        log.info(">>>>>>>>>订单筛查任务执行完毕["+uuid+"]");
        if(!StringUtils.isEmpty(msg)) sendDing(msg,organizations);
    }
    static void sendDing(String msg,Organizations organizations){
        // The store line uses the merchant name, or the ognname if it is null, followed by "-",
        // the ognname and the ognno in brackets; for example a null merchant name, ognname S and
        // ognno 7 give S-S[7]. The header text is fixed and does not depend on the queries.
        String message = "【订单核对信息(近30天)】"+
                "\r"+(organizations!=null?(organizations.getMerchantname()!=null?organizations.getMerchantname():organizations.getOgnname())+
                "-"+organizations.getOgnname()+"["+organizations.getOgnno()+"]":"") +
                "\r门店当前版本:"+PathUtil.getApiVersion()+
                "\r监控地址:"+PathUtil.getGatewayUrl()+
                "\r↓↓↓↓↓↓↓↓↓↓↓↓:"+msg;
        // escape backslashes, quotes and control characters so the text stays inside the JSON string
        String escaped = message.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
        // The body is a text-type robot message with the escaped content; the result of the POST
        // is not checked.
        HttpClientUtils.toCloseablePost(orderCheckDingUrl, "{ \"msgtype\": \"text\", \"text\": {\"content\": \""+escaped+"\"}}");
    }
}
