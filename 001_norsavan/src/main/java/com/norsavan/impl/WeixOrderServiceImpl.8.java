package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.BillPreReq;
import com.norsavan.bean.weixin.SaulPayPull;
import com.norsavan.bean.weixin.WeixPlatformPull;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.WxOrderNoticeDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.model.WxOrderNotice;
import com.norsavan.service.BillPreService;
import com.norsavan.service.CacheService;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.WeixOrderService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;
import org.apache.commons.collections.map.HashedMap;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeixOrderServiceImpl implements  WeixOrderService{
    private static final Logger log=Logger.getLogger("weix");

    @Autowired
    private SaulPayService saulPayService;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BillPreService billPreService;
    @Autowired
    private BilltableusingDao billtableusingDao;
    @Autowired
    private WxOrderNoticeDao wxOrderNoticeDao;
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    /**
     * 调用微信平台，解锁订单接口
     */
    @Override
    public void tableUnlockToCloud(Billlist billlist) {
        //清单支付后解锁订单到服务号调用接口

        if (OrderPlatformWebSocketServiceImpl.orderMode == 4 || OrderPlatformWebSocketServiceImpl.orderMode == 5) {
            Map<String, String> postMap = new HashedMap();
            postMap.put("out_order_id", billlist.getOutorderid());
            // Modes 4 and 5 send only out_order_id through httpsPost. Mode 3 adds shop_id and
            // error=0, and any other mode deletes the order through saulPayService. All branches
            // run on the executor, so the caller never sees the result.
            threadPoolTaskExecutor.execute(new Thread(() -> httpsPost(postMap, null, "afterPaymentUnlockTable")));
        } else {
            if (OrderPlatformWebSocketServiceImpl.orderMode == 3) {//单独线上点餐
                cacheService.getOrganizations();
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("shop_id", getShopId()));
                formparams.add(new BasicNameValuePair("out_order_id", billlist.getOutorderid()));
                formparams.add(new BasicNameValuePair("error", String.valueOf(0)));
                threadPoolTaskExecutor.execute(new Thread(() -> httpPost(formparams,null, "afterPaymentUnlockTable")));
            } else {
                threadPoolTaskExecutor.execute(new Thread(() -> saulPayService.deleteOrder(billlist.getBillid(), "0")));
            }
        }
    }
    /**
     * 调用微信平台，订单完成或失败接口
     */
    @Override
    public String checkSayCloud(int type,int status,String outOrderid,double receivedprice,String billno) {

        // type 5 posts a map with meal_number through httpsPost and returns its raw response.
        // Every other type posts form fields through httpPost.
        if(type==5) {
            Map<String, String> reqMap = new HashedMap();
            reqMap.put("out_order_id", outOrderid);
            reqMap.put("meal_number", billno);

            return httpsPost(reqMap, null, "afterPaymentCheck");
        }else {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            formparams.add(new BasicNameValuePair("shop_id", getShopId()));
            formparams.add(new BasicNameValuePair("out_order_id", outOrderid));
            formparams.add(new BasicNameValuePair("invoice_price", String.valueOf(receivedprice)));
            formparams.add(new BasicNameValuePair("oid", billno));
            formparams.add(new BasicNameValuePair("ordermode", String.valueOf(OrderPlatformWebSocketServiceImpl.orderMode)));
            formparams.add(new BasicNameValuePair("status", String.valueOf(status)));

            // Only type 0 reports completion; every other non-5 type goes to the failure endpoint.
            if (type == 0) {
                return httpPost(formparams, null, "afterPaymentCheck");
            } else {
                return httpPost(formparams, null, "afterPaymentCheckError");
            }
        }
    }

    /**
     * 线上点餐锁单（type=2时不回调平台更新订单）
     */
    @Override
    @Transactional
    public void lockOrder(WeixPlatformPull weixPlateformPull,int type) {

        // Kept outside the try so the catch can report the table number. It is still "" if the
        // failure happened before the table was loaded.
        String tableno="";
        Billlist billlist=new Billlist();

        try {
            Table table=new Table();

            //1.判断当前订单是否存在
            billlist=billlistDao.getByOutOrderid(weixPlateformPull.getOut_order_id());
            // When no bill carries this out_order_id, mode 5 falls back to the bill on the table
            // found by table_sno and binds the pull's identify to it as outorderid. Either way the
            // platform is called back with status 10 and the table is never locked.
            if(billlist==null){
                if(OrderPlatformWebSocketServiceImpl.orderMode==5) {
                    table = tableDao.getByTableno(weixPlateformPull.getTable_sno());
                    billlist = billlistDao.getByTableId(table.getTableid());
                    billlist.setOutorderid(weixPlateformPull.getIdentify());
                    billlistDao.update(billlist);
                }else{
                    log.info("------------微信锁单，订单不存在；外部订单号："+weixPlateformPull.getOut_order_id());
                }
                // type 2 means the platform is not called back.
                if(type!=2)
                updateWeixOrder(weixPlateformPull.getOut_order_id(),weixPlateformPull.getTable_sno(),weixPlateformPull.getOpenid(),10);
                return;
            }

            //2.锁桌、切换订单字段,获取餐位当前订单
            Billtableusing billtableusing=billtableusingDao.get(weixPlateformPull.getTable_sno());
            // A non-zero useflag means the table is occupied. The platform still gets its
            // status-10 callback, but nothing is locked or changed.
            if(billtableusing!=null&&billtableusing.getUseflag()!=0){//餐位正被占用
                log.info("微信后付订单---"+weixPlateformPull.getIdentify()+"--正在被"+billtableusing.getUseepname()+"占用");
                if(type!=2)
                updateWeixOrder(weixPlateformPull.getOut_order_id(),weixPlateformPull.getTable_sno(),weixPlateformPull.getOpenid(),10);
                return;
            }

            table=tableDao.get(billlist.getTableid());
            table.setIslock(1);
            tableDao.update(table);
            tableno=table.getTableno();
            // Reloaded after the table update so the callback uses the bill's stored outorderid
            // rather than the pulled one.
            billlist=billlistDao.get(billlist.getBillid());

            if(type!=2)
            updateWeixOrder(billlist.getOutorderid(),table.getTableno(),weixPlateformPull.getOpenid(),10);

        } catch (Exception e) {
            log.info(e.getMessage(), e);
            if(type!=2)
            updateWeixOrder(weixPlateformPull.getOut_order_id(),tableno,weixPlateformPull.getOpenid(),10);
            // Spring rolls back @Transactional methods on a RuntimeException, so the bill and
            // table updates above are undone. The cause is only in the log line above.
            throw new RuntimeException();
        }
    }

    //微信订单预结
    private void billPre(Table table, Billlist billlist, SaulPayPull saulPayPull, int dsid,int dstype,int memberpricetype) throws Exception {

        BillPreReq billPreReq =new BillPreReq();
        billPreReq.setEpno("-999");
        billPreReq.setTableno(table.getTableno());
        billPreReq.setDsid(dsid);
        billPreReq.setDstype(dstype);
        billPreReq.setComputerip("");
        billPreReq.setDiscountreason("会员优惠");
        billPreReq.setReservebalance(saulPayPull.getBalance());//会员卡余额
        // Member fields are filled only for a non-empty card number. grade must parse as an int,
        // or billPre throws.
        if(saulPayPull.getCno()!=null&&!saulPayPull.getCno().equals("")) {
            billPreReq.setMemberno(saulPayPull.getCno());
            billPreReq.setMembername(saulPayPull.getName());
            billPreReq.setMembertypeid(Integer.parseInt(saulPayPull.getGrade()));
            billPreReq.setMembergrade(saulPayPull.getGrade_name());
        }
        billPreReq.setSource(3);//微信标识
        billPreReq.setMemberpricetype(memberpricetype);
        //菜品券
        if(!Utils.isListNull(saulPayPull.getCoupons())) {
            // Only coupons with type 2 contribute, as their dish numbers.
            billPreReq.setCpqList(saulPayPull.getCoupons().stream().filter(i->i.getType()==2).map(o->o.getDishesno()).collect(Collectors.toList()));
        }
        //预结算账单
        Map<String,Object> map=billPreService.billPre(billPreReq);
        log.info(table.getTableno() + "微信后付预结结果----->"+ JSON.toJSONString(map));
    }

    private List<Billdetailedlist> mergeDishes(List<Billdetailedlist> dishesList) {

        // null or empty input is returned unchanged.
        if(dishesList==null||dishesList.size()==0){
            return dishesList;
        }

        List<Billdetailedlist> resultList=new ArrayList<>();

        for (Billdetailedlist billdetailedlist:dishesList){

            // Rows with a count of zero or less are dropped.
            if(billdetailedlist.getCount()<=0){//菜品已退
                continue;
            }

            // Package headers and package items are always kept as separate rows and never merged.
            if(billdetailedlist.getPackageflag()==1||billdetailedlist.getPackageitemid()!=0){//套餐--套餐项
                resultList.add(billdetailedlist);
            }else{
                boolean flag=false;

                if(resultList.contains(billdetailedlist)){//相同菜品合并数量
                    // The first earlier row that matches on name, practice, dnid, free flag,
                    // discount, remark, price and pricea absorbs this row. It must have a positive
                    // count, and a positive czcount if weighed.
                    for(Billdetailedlist model:resultList){
                        if(!model.getDishesname().equals(billdetailedlist.getDishesname()))
                            continue;
                        if(model.getPracticeid()!=billdetailedlist.getPracticeid())
                            continue;
                        if(model.getDnid()!=billdetailedlist.getDnid())
                            continue;
                        if(!(model.getCount()>0))
                            continue;
                        if((model.getIsnoweighing()==1)&&!(model.getCzcount()>0))
                            continue;
                        if(model.getFreeflag()!=billdetailedlist.getFreeflag())
                            continue;
                        if(model.getDiscount()!=billdetailedlist.getDiscount())
                            continue;
                        if(!model.getRemark().equals(billdetailedlist.getRemark()))
                            continue;
                        if(model.getPrice()!=billdetailedlist.getPrice())
                            continue;
                        if((model.getPackageitemid()==0&&billdetailedlist.getPackageitemid()!=0)||
                                (model.getPackageitemid()!=0&&billdetailedlist.getPackageitemid()==0))
                            continue;
                        if(model.getPackageitemid()!=0&&billdetailedlist.getPackageitemid()!=0){
                            Billdetailedlist d1=null;
                            Billdetailedlist d2=null;
                            for (Billdetailedlist d:dishesList){
                                if(model.getPackageitemid()==d.getBilldetailedid())
                                    d1=d;
                                if(billdetailedlist.getPackageitemid()==d.getBilldetailedid())
                                    d2=d;
                            }
                            if(!d1.getDishesid().equals(d2.getDishesid()))
                                continue;
                        }
                        if(model.getPackageitemid()==0&&billdetailedlist.getPackageitemid()==0&&model.getPricea()!=billdetailedlist.getPricea())
                            continue;
                        if(model.getPackageitemid()==0&&billdetailedlist.getPackageitemid()==0&&model.getPricea()!=billdetailedlist.getPricea())
                            continue;

                        flag=true;

                        // The matching row is an element of the input list, so its count and
                        // czcount are changed in place.
                        model.setCount(ComputeUtil.add(model.getCount(),billdetailedlist.getCount()));
                        model.setCzcount(ComputeUtil.add(model.getCzcount(),billdetailedlist.getCzcount(),3));

                        break;
                    }

                    // With no full match, the row is added as a new line even though contains()
                    // found an equal one.
                    if(!flag)
                        resultList.add(billdetailedlist);
                }else{
                    resultList.add(billdetailedlist);
                }
            }
        }

        return resultList;
    }

    @Override
    public void wxOrderNoticeSend() {
        log.info( "************轮训未成功通知微信平台已接订单开始************");

        while (true) {
            try {
                // Waits one minute before every pass, the first included. The loop never returns,
                // so the caller blocks forever unless this runs on its own thread.
                Thread.sleep(1 * 60 * 1000);

                // At most one pending notice is retried per pass.
                WxOrderNotice wxOrderNotice=wxOrderNoticeDao.get();
                if(wxOrderNotice==null){
                    continue;
                }

                log.info( "pos结账微信订单重新发起，订单号(" + wxOrderNotice.getOutorderid() + ")");
                // Source 3 is sent as type 0, so it takes the completeOrder path. Source 5 goes
                // through httpsPost, and any other source hits orderFailed.
                String result = checkSayCloud(wxOrderNotice.getSource() == 3 ? 0 : wxOrderNotice.getSource(), wxOrderNotice.getStatus(), wxOrderNotice.getOutorderid(), wxOrderNotice.getGrantinvoice(), wxOrderNotice.getQch());
                // The notice is deleted only on a non-empty result. A null from a failed call
                // leaves it in place for the next pass.
                if (!StringUtils.isEmpty(result)) {
                    wxOrderNoticeDao.delete(wxOrderNotice.getOutorderid());
                    log.info( "pos结账微信订单重新发起成功，订单号(" + wxOrderNotice.getOutorderid() + ")");
                }

            } catch (Exception e) {
                // Any exception only ends this pass; the loop keeps running.
                continue;
            }
        }
    }
    
    private String httpPost(List<NameValuePair> formparams,String jsonStr,String type) {
        //getShopKey
        String shopKey = String.valueOf(cacheService.getOrganizations().getOgnid());

        //获取商家密码
        if(OrderPlatformWebSocketServiceImpl.wxdctype!=0) {
            // When wxdctype is non-zero, the configured shopKey replaces the organisation id. If
            // it is missing, no request is made and null is returned.
            Parametersetting parametersetting=cacheService.getParameterSetting();
            //若餐牌服务号缺失shopKey，不触发调餐牌服务号接口
            if(parametersetting==null||parametersetting.getShopkey()==null||parametersetting.getShopkey().equals("")){
                log.info("商家后台未设置shopKey，无法进行平台调用");
                return null;
            }else{
                shopKey=parametersetting.getShopkey();
            }
        }

        // A configured saulpayurl takes precedence over the default base URL, but wxdctype 0
        // overrides both with the web URL.
        String url = StringUtils.isEmpty(cacheService.getConfigure().getSaulpayurl()) ? PathUtil.getWxdcUrl() : cacheService.getConfigure().getSaulpayurl();
        if(OrderPlatformWebSocketServiceImpl.wxdctype==0)
            url= PathUtil.getWebUrl();

        switch (type){
            case "pullOrder": url = url + "api/Order/getOrderInfo"; break;//微信下单
            case "pullOrderWithPay": url = url + "api/Order/getOrderInfoWithPayInfo"; break;//微信下单
            case "orderError": url = url + "api/Order/orderFailed"; break;//单据失败
            case "afterPaymentUploadOrder": url = url + "api/Order/uploadOrder"; break;
            case "afterPaymentChangeTable": url = url + "api/Order/changeTable"; break;
            case "afterPaymentMergeTable": url = url + "api/Order/combineTable"; break;//点单后并台
            case "afterPaymentUnlockTable": url = url + "api/Order/unlockOrder"; break;
            case "completOrder":
            // completOrder falls through to afterPaymentCheck. shopkey is added as a query only
            // when wxdctype is non-zero, so the ".do" suffix below never lands after a query
            // string.
            case "afterPaymentCheck": url =OrderPlatformWebSocketServiceImpl.wxdctype==0? url + "api/Order/completeOrder":url + "api/Order/completeOrder?shopkey="+shopKey; break;///改变订单状态
            case "afterPaymentCheckError": url = url + "api/Order/orderFailed"; break;//单据失败
            case "afterPaymentLock": url = url + "api/Order/lockOrder"; break;//锁单
            case "beforePaymentUploadOrder": url = url + "api/Order/uploadOrder"; break;
            case "sendPayMsg": url = url + "api/order/sendPayMsg"; break;//发送支付消息
            case "orderInvoice": url = url + "api/order/sendOrderInvoice"; break;//推送发票
            // Unknown types post to the bare base URL.
            default:break;
        }
        if(OrderPlatformWebSocketServiceImpl.wxdctype==0)
            url=url+".do";
        //日志中隐藏shopkey
        String logUrl = url.contains("shopkey=") ? url.substring(0, url.indexOf("shopkey=") + 8) + "***" : url;
        // The URL is logged with the shopkey value replaced. For example,
        // "...completeOrder?shopkey=abc" becomes "...completeOrder?shopkey=***".
        log.info("url===========" + logUrl);

        CloseableHttpClient httpClient = null;
        httpClient = HttpClients.createDefault();

        HttpPost httpPost = new HttpPost(url);
        // sendPayMsg gets 35000 ms and every other type 90000 ms, applied to pool wait, connect
        // and socket read alike.
        RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(type.equals("sendPayMsg") ? 35000 : 90000)
                .setConnectTimeout(type.equals("sendPayMsg") ? 35000 : 90000)
                .setSocketTimeout(type.equals("sendPayMsg") ? 35000 : 90000).build();
        httpPost.setConfig(requestConfig);
        log.info("微信平台-----------------" + logUrl + formparams);
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            String result = EntityUtils.toString(response.getEntity());
            EntityUtils.consume(response.getEntity());
            log.info( "-----------------" + result);
            JSONObject jsonObject = JSONObject.fromObject(result);
            // null is returned when there is no "ok" field or it equals the string "0". Callers
            // cannot tell this apart from a network failure, which also returns null.
            if (jsonObject == null || jsonObject.get("ok") == null || jsonObject.get("ok").equals("0")) {
                log.info("平台出错，返回标识为0------>" + result);
                return null;
            } else {
                // Only the "data" member is returned, as a string.
                return jsonObject.get("data").toString();
            }
        } catch (Exception e) {
            log.info(e.getMessage(), e);
            log.info("微信账单信息获取失败---" + e.getMessage(), e);
            return null;
        }
    }

    //退款
    @Override
    public String weixOrderReverse(Map<String, String> map) {

        // orderRefund is handled only by httpsPost's switch.
        return httpsPost(map,null,"orderRefund");
    }

    //发送微信订单发票
    @Override
    public void wxOrderInvoiceSend(String outorderid,String invoiceUrl,int invoiceFlag,String failReason){
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("out_order_id", outorderid));
        formparams.add(new BasicNameValuePair("invoice_url", invoiceUrl));
        formparams.add(new BasicNameValuePair("type", String.valueOf(invoiceFlag)));
        formparams.add(new BasicNameValuePair("fail_reason", failReason));
        // The response is ignored, so a failed invoice push is neither retried nor reported.
        httpPost(formparams,null,"orderInvoice");
    }

    private  String httpsPost(Map<String, String> reqMap,String jsonStr,String type) {

        List<Parametersetting> parametersetting = new ArrayList<Parametersetting>();
        parametersetting = parametersettingDao.getAll();
        // A shopKey in the first parameter-setting row is required, although it is not sent.
        // Without it, null is returned and no request is made.
        if (parametersetting == null || parametersetting.size() == 0 || parametersetting.get(0).getShopkey() == null || parametersetting.get(0).getShopkey().equals("")) {
             log.info("线上点餐未设置门店密码(shopKey)");
             return null;
        }
        String url =  StringUtils.isEmpty(cacheService.getConfigure().getSaulpayurl())?PathUtil.getWxdcSmallUrl():cacheService.getConfigure().getSaulpayurl();
        switch (type){
            case "afterPaymentUploadOrder": url = url + "api/Order/uploadOrder"; break;
            case "afterPaymentChangeTable": url = url + "api/Order/changeTable"; break;
            case "afterPaymentMergeTable": url = url + "api/Order/combineTable"; break;//点单后并台
            case "afterPaymentUnlockTable": url = url + "api/Order/unlockOrder"; break;
            case "afterPaymentCheck": url = url + "api/Order/completeOrder"; break;///改变订单状态
            case "orderQuit": url = url + "api/Order/orderQuit"; break;//取消订单
            case "orderRefund": url = url + "api/Order/refund"; break;//订单退款
            case "orderRetry": url = url + "api/getPayStatus"; break;//订单轮询
            default:break;
        }
        log.info( "小程序微信点餐请求地址发起请求-----------------" + url);
        log.info( "小程序微信点餐请求地址发起请求-----------------" + JSON.toJSONString(reqMap));

        // The raw response is returned without checking "ok". wxOrderNoticeSend counts any
        // non-empty body as success.
        String result =  com.norsavan.common.HttpClientUtils.post(url,reqMap);
        log.info( "小程序微信点餐返回值-----------------" + result);
        return result;
    }

}
