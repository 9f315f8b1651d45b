/*
 * Keeps one outbound WebSocket link between the store and an order platform, chosen by the saulpay
 * setting and the wxdctype of the first Wdcgzh row. connectToServer runs once after injection:
 * setOrderMode fills the static orderMode, orderMode_str and wxdctype, foreachPayNotice may start
 * the pay-notice task, a session is opened, and a heartbeat thread is started. Later sends go
 * through sendTextMsg, which calls reconnectToServer when a send throws and the static aliveHart
 * flag is on. refreshWebSocketAfterCompare and webSocketControl close or reopen the session and
 * flip aliveHart, which keepAlive and sendTextMsg both read.
 */
package com.norsavan.impl.websocket;

import com.norsavan.common.PathUtil;
import com.norsavan.common.PropertyUtil;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.WdcgzhDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Wdcgzh;
import com.norsavan.service.CacheService;
import com.norsavan.service.OrderPlatformWebSocketService;
import com.norsavan.service.WeixOrderService;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.websocket.ContainerProvider;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 下单平台获取订单接口实现
 */
@Service
public class OrderPlatformWebSocketServiceImpl implements OrderPlatformWebSocketService {

    private static final Logger logger = Logger.getLogger("weix");

    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private WdcgzhDao wdcgzhDao;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private WeixOrderService weixOrderService;
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    //存放下单模式   1 扫付  2 公众号-先付  3 公众号-后付  4 小程序-先付 5小程序-后付
    public static int orderMode = 0;

    //存放下单模式描述文字
    public static String orderMode_str = "";

    //扫付地址
    private static String webSocketAddr = PropertyUtil.getOrderWebSocketAddr();

    //微信点餐公众号先付、后付地址
    private static String after_Wx_WebSocketAddr = PropertyUtil.getAfterWxOrderWebSocketAddr();

    //发送消息session
    private Session session;

    //发送sockect返回数据
    public static int merchantid = 0;
    /**
     * merchantid, brandid and ognid stay 0 until a store row with all three global ids nonzero is
     * read; together they form the merchant_brand_store address used in pingText,
     * afterPaymentQuery and the from field of replies.
     */
    public static int brandid = 0;
    public static int ognid = 0;
    //心跳语句
    private static String pingText = "{\"type\":\"ping\",\"address\":\"0_0_0\"}";

    //拼接后付连接webScoket的参数
    private static String afterPaymentQuery = "";

    //订单微信地址是否打开标识
    private static int orderIsOpen = 0;
    //订单微信连接打不开次数
    private static int orderUnOpenNum = 0;


    //微信点餐类型     0 品智   1 微生活    默认为微生活
    public static int wxdctype = 1;
    //品智微信连接地址头
    private static String beforeTitle = "ws:";
    //品智微信点餐接口地址
    private static String pinzhiwxdc = "wxdc/ognws.do?";
    //品智微信点菜地址完整地址
    private static String pinzhiwxdcurl = "";

    //心跳线程启动标志
    private boolean aliveThreadFlag = false;


    /**
     * Entry point for the order platform link, run at the program's start: reads the settings,
     * starts the pay-notice task, opens the socket for modes 1 to 3 and starts the heartbeat thread.
     */
    @PostConstruct
    public void connectToServer()  {

        logger.info("服务重新启动Start");

        //获取参数设置
        List<Parametersetting> parametersettingList = parametersettingDao.getAll();
        //获取点餐方和微信公众号信息，用于判断是品智跟还是微生活跟，点餐方式新建品智、微生活。
        List<Wdcgzh> wdcgzhList = wdcgzhDao.getWdcgzh();
        // A missing settings row or saulpay 0 ends startup here, before any static field is set,
        // so no heartbeat thread starts; connetRefresh starts it later if the setting is turned
        // on.
        if(parametersettingList==null || parametersettingList.size()==0 || parametersettingList.get(0).getSaulpay()==0){
            logger.info("-----------微信点餐服务未开启-----------");
            return;
        }
        if(parametersettingList==null || parametersettingList.size()==0){
            return;
        }
        //初始化订单模式
        setOrderMode(parametersettingList.get(0),wdcgzhList);
        //开启未付款push线程
        foreachPayNotice();
        // Modes 4 and 5, and 6, which setOrderMode turns into 5, use no socket, so startup stops
        // after the pay-notice task and leaves aliveThreadFlag false.
        if(orderMode==4 || orderMode==5){
            return;
        }
        //获取门店配置信息
        Organizations ogn = cacheService.getOrganizations();
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        //配置信息为品智，wxdctype==0
        if(ogn!=null && wxdctype == 0){
            // The web URL loses its first five characters, the length of an "http:" scheme, and
            // gets "ws:" in front; then "wxdc/ognws.do?" and the store's ognid are appended. This
            // branch runs for wxdctype 0 whatever orderMode is.
            pinzhiwxdcurl = beforeTitle+PathUtil.getWebUrl().substring(5)+pinzhiwxdc+ogn.getOgnid();
            try {
                session = container.connectToServer(OrderPlateformWebsocketEndpoint.class, new URI(pinzhiwxdcurl));
                orderIsOpen = 1;
            } catch (Exception e) {
                orderUnOpenNum++;
                logger.info("品智微信点餐websocket注册失败，尝试重新注册");
            }
            logger.info("品智微信点菜先付服务地址---"+pinzhiwxdcurl);
        }else if(ogn!=null && ogn.getOgnglobalid()!=0 && ogn.getBrandglobalid()!=0 && ogn.getMerchantglobalid()!=0){//门店的配置
            merchantid = ogn.getMerchantglobalid();
            brandid = ogn.getBrandglobalid();
            ognid = ogn.getOgnglobalid();
            // With merchant 10, brand 20 and store 30, pingText becomes
            // {"type":"ping","address":"10_20_30"} and afterPaymentQuery becomes
            // identify=10_20_30&group=pinzhi&sid=30.
            pingText = "{\"type\":\"ping\",\"address\":\""+merchantid+"_"+brandid+"_"+ognid+ "\"}";
            afterPaymentQuery = "identify="+merchantid+"_"+brandid+"_"+ognid+ "&group=pinzhi&sid="+ognid;
            try {
                if(orderMode==1){//扫付
                    logger.info("扫付服务地址---"+webSocketAddr);
                    session = container.connectToServer(OrderPlateformWebsocketEndpoint.class, new URI(webSocketAddr));
                }else if(orderMode==3 || orderMode==2){//微生活公众号 后付  先付
                    logger.info("后付/先付服务地址---"+after_Wx_WebSocketAddr);
                    logger.info("门店参数---"+afterPaymentQuery);
                    // The five-argument URI constructor takes scheme, authority, path, query and
                    // fragment, so the configured address is the authority and afterPaymentQuery
                    // is quoted as the query string.
                    session = container.connectToServer(OrderPlateformWebsocketEndpoint.class,
                            new URI("ws", after_Wx_WebSocketAddr, "", afterPaymentQuery, ""));
                }
                orderIsOpen = 1;
            } catch (Exception e) {
                orderUnOpenNum++;
                logger.info("websocket注册失败，尝试重新注册");
            }
        }else{//配置不正确，请检查表中是否配置正确

            logger.info("服务地址---" + after_Wx_WebSocketAddr);
            logger.info("门店参数---门店参数不正确，检查sys_organizations表");
        }
        // The heartbeat starts even when the connect failed or the store row was incomplete, so
        // keepAlive can retry later.
        aliveThreadFlag = true;
        //开启webSocket 心跳检测线程
        keepAliveThread();
    }


    /**
     * 开启心跳检测
     */
    private void keepAliveThread(){
        // aliveHart is static and is set back to true here before the thread running
        // WebSocketAliveKeeper starts; connetRefresh checks aliveThreadFlag so it does not start a
        // second one.
        aliveHart = true;
        Thread keepAliveThread = new Thread(new WebSocketAliveKeeper());
        keepAliveThread.start();
    }

    //开启线程控制标志
    private boolean payNoticeThreadFlag = false;
    //微信消息推送尝试线程
    private void foreachPayNotice(){
        // Only modes 3 and 5 start the notice task, and payNoticeThreadFlag is set only then, so
        // connetRefresh calls this again on each refresh while the mode is any other. The Thread
        // object is handed to the executor as a Runnable, so its body runs on a pool thread rather
        // than being started itself.
        if(orderMode==3 || orderMode==5){//开启微信支付后后续支付推送
            threadPoolTaskExecutor.execute(new Thread(()->{
                weixOrderService.wxOrderNoticeSend();
            }));
            payNoticeThreadFlag = true;
        }
    }


    /**
     * 初始化订单模式 parametersetting   wdcgzh
     */
    private void setOrderMode(Parametersetting parametersetting,List<Wdcgzh> wdcgzhList){
        // saulpay is taken as the mode; wxdctype keeps its previous value, 1 by default, when no
        // Wdcgzh row exists. A value outside 1 to 6 leaves orderMode_str as it was.
        orderMode = parametersetting.getSaulpay();
        if(wdcgzhList!=null && wdcgzhList.size()>0){
            wxdctype = wdcgzhList.get(0).getWxdctype();
        }
        switch (orderMode) {
            case 1:
                orderMode_str = "扫付";
                break;
            case 2:
                orderMode_str = "公众号-先付("+(wxdctype==0?"品智":"微生活")+")";
                break;
            case 3:
                orderMode_str = "公众号-后付("+(wxdctype==0?"品智":"微生活")+")";
                break;
            case 4:
                orderMode_str = "小程序-先付";
                break;
            case 5:
                orderMode_str = "小程序-后付";
                break;
            case 6:
                orderMode_str = "小程序-扫付";
                // Setting 6 keeps its own label but is stored as mode 5, so connectToServer and
                // reconnectToServer open no socket for it.
                orderMode = 5;
                break;
        }
        logger.info("初始化订单平台对接-----------模式："+orderMode_str);
    }


	/**
     * 按照配置信息，所有订单服务全部重连一遍
     */
    public synchronized void reconnectToServer(){
        // The address is rebuilt from the cached store row on each call, so a changed store row
        // takes effect on the next reconnect. This method shares the instance monitor with
        // sendTextMsg; since sendTextMsg calls it while holding that monitor, reentrancy lets the
        // nested call proceed.
        logger.info("订单平台服务重连---模式："+orderMode_str);

        Organizations ogn = cacheService.getOrganizations();

        WebSocketContainer container = ContainerProvider.getWebSocketContainer();

        if(ogn!=null && wxdctype == 0){

            try {
                pinzhiwxdcurl = beforeTitle+PathUtil.getWebUrl().substring(5)+pinzhiwxdc+ogn.getOgnid();
                session = container.connectToServer(OrderPlateformWebsocketEndpoint.class, new URI(pinzhiwxdcurl));
                orderIsOpen = 1;
            } catch (Exception e) {
                // Failures count toward orderUnOpenNum only while no connect has ever succeeded;
                // once orderIsOpen is 1 nothing here resets it, so later failures are only logged.
                if(orderIsOpen==0){
                    orderUnOpenNum++;
                }
                logger.info("品智微信点餐websocket注册失败，尝试重新注册");
            }
        }else if(ogn!=null && ogn.getOgnglobalid()!=0 && ogn.getBrandglobalid()!=0 && ogn.getMerchantglobalid()!=0){
            merchantid = ogn.getMerchantglobalid();
            brandid = ogn.getBrandglobalid();
            ognid = ogn.getOgnglobalid();
            pingText = "{\"type\":\"ping\",\"address\":\""+merchantid+"_"+brandid+"_"+ognid+ "\"}";
            afterPaymentQuery = "identify="+merchantid+"_"+brandid+"_"+ognid+ "&group=pinzhi&sid="+ognid;


            try {
                switch (orderMode) {
                    case 1:
                        session = container.connectToServer(OrderPlateformWebsocketEndpoint.class, new URI(webSocketAddr));
                        break;
                    case 2:
                    case 3:
                        logger.info("后付/先付服务地址---" + after_Wx_WebSocketAddr);
                        logger.info("门店参数---" + afterPaymentQuery);
                        session = container.connectToServer(OrderPlateformWebsocketEndpoint.class,
                                new URI("ws", after_Wx_WebSocketAddr, "", afterPaymentQuery, ""));
                        break;
                    // Modes 4 and 5 open nothing; orderIsOpen is still set to 1 below whenever the
                    // switch throws nothing.
                    case 4:
                        break;
                    case 5:
                        break;
                }
                orderIsOpen = 1;
            } catch (Exception e) {
            	if(orderIsOpen==0){
                    orderUnOpenNum++;
                }
                logger.info("订单平台链接异常---模式"+orderMode_str+"---"+e.getMessage());
            }
        }else{
            logger.info("sys_organizations表中参数不正确，请检查");
        }
    }

    /**
     * 发送消息
     * @param textMsg 消息语句
     * @param logMsg 是否保存日志
     * @return 是否发送成功，是则返回true，否则返回false
     */
    public synchronized boolean sendTextMsg(String textMsg,boolean logMsg){
        if(logMsg){
            logger.info("发送消息：" + textMsg);
        }
        try {
            // A null session, before any connect succeeded, throws here too and is handled like a
            // broken link.
            session.getBasicRemote().sendText(textMsg);
            return true;
        }catch (Exception e){
            // The reconnect runs inside this synchronized method, and false is returned even when
            // the reconnect succeeds, so the message itself is not sent again.
            if(aliveHart){
                logger.info("订单平台服务器连接异常,正在尝试重连...模式"+ orderMode_str + textMsg);
                reconnectToServer();
            }else{
                logger.info("心跳暂停----不进行重连");
            }
            return false;
        }
    }

    /**
     * 心跳测试，连接断开则重新连接
     */
    @Override
    public void keepAlive()  {
        // Decision order: a paused heartbeat does nothing; while no connect has succeeded and
        // fewer than 31 failures are counted, it reconnects directly; otherwise a ping goes out,
        // and a failed ping makes sendTextMsg reconnect. Mode 1 pings with pingText, wxdctype 1
        // sends a check message, and wxdctype 0 sends plain "ping".
        if(!aliveHart){
            return;
        }else if(orderIsOpen ==0 && orderUnOpenNum<31){
            reconnectToServer();
        }else if(orderMode==1){
            sendTextMsg(pingText,true);
        }else {
            if(wxdctype==1){
                sendTextMsg("{\"msgType\":\"check\"}",true);
            }else{
                sendTextMsg("ping",true);
            }
        }
    }

    /**
     * 回复消息   所有消息，除扫付，都需要回复服务器。
     * @param type 消息类型
     */
    public void replyMessage(String type,String action,String id, String from ,int status,String billno, int pending,String orderErrorMsg){
        // Each string argument goes through jsonText, and the numeric fields are written as quoted
        // strings, so status 2 becomes "status":"2". The from address reads 0_0_0 before the store
        // ids are loaded.
        String msg = "{\"msgType\":\"point\",\"type\":\"" + jsonText(type)
                + "\",\"action\":\"" + jsonText(action)
                + "\", \"id\":\"" + jsonText(id)
                + "\",\"to\":\"" + jsonText(from)
                + "\",\"from\":\"" + merchantid + "_" + brandid + "_" + ognid
                + "\",\"status\":\"" + status
                + "\",\"oid\":\"" + jsonText(billno)
                + "\",\"pending\":\"" + pending
                + "\",\"msg\":\"" + jsonText(orderErrorMsg)
                + "\"}";
        //发送消息
        sendTextMsg(msg,true);
    }

    private static String jsonText(String s){
        if(s == null){
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for(char c : s.toCharArray()){
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if(c < 0x20){
                        sb.append(String.format("\\u%04x", (int) c));
                    }else{
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * 回复桌台状态消息   在回复消息的内容上加上桌台号、餐标、开台时间和人数
     * @param type 消息类型
     */
    public void replyMessageForTableStatus(String type,String action,String id, String from ,int status,String billno, int pending,String orderErrorMsg,String tableno,Integer mealmarkid,Date opentime,int member){
        // Unlike replyMessage, these values are concatenated as given, without jsonText; a null
        // String appears as null, while a null mealmarkid or opentime becomes an empty string.
        // opentime is formatted as yyyy-MM-dd HH:mm:ss with a new formatter on each call.
        String msg = "{\"msgType\":\"point\",\"type\":\"" + type
                + "\",\"action\":\"" + action
                + "\", \"id\":\"" + id
                + "\",\"to\":\"" + from
                + "\",\"from\":\"" + merchantid + "_" + brandid + "_" + ognid
                + "\",\"status\":\"" + status
                + "\",\"oid\":\"" + billno
                + "\",\"pending\":\"" + pending
                + "\",\"msg\":\"" + orderErrorMsg
                + "\",\"tableno\":\"" + tableno
                + "\",\"mealmarkid\":\"" + (mealmarkid == null ? "" : mealmarkid)
                + "\",\"opentime\":\"" + (opentime == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(opentime))
                + "\",\"member\":\"" + member
                + "\"}";
        //发送消息
        sendTextMsg(msg,true);
    }

    /**
     * 同步后更改连接策略
     */
    public void refreshWebSocketAfterCompare(){
        // Compares the cached saulpay setting with the current orderMode and session state. With a
        // live session, saulpay 0 while a mode is set, or 4, 5 or 6, stops the heartbeat and
        // closes it, and any other changed value closes and reconnects under the new mode; with no
        // live session, 0, 4, 5 or 6 stops, and another new value reconnects. An unchanged setting
        // with a closed session is left to keepAlive.
        if(session!=null){
            logger.info("当前socket服务状态----"+session.isOpen());
            if(session.isOpen()){
                logger.info("当前socket服务模式----"+orderMode_str);
            }
        }
        try {
            Parametersetting parametersetting = cacheService.getParameterSetting();
            List<Wdcgzh> wdcgzhList = wdcgzhDao.getWdcgzh();
            //判定当前连接是否存在，如果存在，先关闭
            if(session!=null && session.isOpen()){
                // By operator precedence, saulpay 4, 5 or 6 closes an open session whatever the
                // current orderMode is.
                if((session.isOpen() && orderMode != 0 && parametersetting.getSaulpay()==0)
                        || parametersetting.getSaulpay()==4 || parametersetting.getSaulpay()==5 || parametersetting.getSaulpay()==6){
                    logger.info("***********商家后台已停止微信点餐服务***********");
                    logger.info("***********停止socket心跳***********");
                    aliveHart = false;
                    orderMode = parametersetting.getSaulpay();
                    logger.info("***********停止点餐服务***********");
                    session.close();
                    if(parametersetting.getSaulpay()==4 || parametersetting.getSaulpay()==5 || parametersetting.getSaulpay()==6){
                       // Reapplied only for 4, 5 and 6, to refresh the label and wxdctype. For
                       // saulpay 0, orderMode stays 0.
                       setOrderMode(parametersetting,wdcgzhList);
                    }
                }else if(orderMode != parametersetting.getSaulpay()){
                    // The mode changed while connected: close the old session, then reconnect
                    // under the new mode.
                    session.close();
                    connetRefresh(parametersetting,wdcgzhList);
                    aliveHart = true;
                }
            }else{
                //判定点餐功能是否开启
                if(parametersetting.getSaulpay() == 0 || parametersetting.getSaulpay()==4 || parametersetting.getSaulpay()==5 || parametersetting.getSaulpay()==6){
                    logger.info("***********商家后台已停止微信点餐服务***********");
                    orderMode = parametersetting.getSaulpay();
                    aliveHart = false;
                    // The session is null when no connect was ever made, as when startup stopped
                    // early, so close is only called on an existing one.
                    if(session!=null){
                        session.close();
                    }
                    if(parametersetting.getSaulpay()==4 || parametersetting.getSaulpay()==5 || parametersetting.getSaulpay()==6){
                        setOrderMode(parametersetting,wdcgzhList);
                    }
                }else if(parametersetting.getSaulpay() != 0 && orderMode != parametersetting.getSaulpay()) {
                    logger.info("***********商家后台上线微信点餐服务***********");
                    connetRefresh(parametersetting,wdcgzhList);
                    aliveHart = true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null setting or an IOException from close, is logged and
            // leaves the state as far as it got.
            logger.info(e.getMessage(), e);
            logger.info("同步后更改连接策略失败");
        }
    }


    /**
     * 更新webSocket服务连接
     */
    private void connetRefresh(Parametersetting parametersetting,List<Wdcgzh> wdcgzhList){
        // setOrderMode must run first so reconnectToServer uses the new mode's address. aliveHart
        // is turned on by keepAliveThread when it starts the thread, and by the callers after this
        // returns.
        setOrderMode(parametersetting,wdcgzhList);
        reconnectToServer();
        if(!aliveThreadFlag){
            aliveThreadFlag = true;
            keepAliveThread();
        }
        if(!payNoticeThreadFlag){
            foreachPayNotice();
        }
    }

    //心跳全局控制  可用于开启或暂停心跳
    private static boolean aliveHart = true;
    /**
     * web端手动控制websocket的启停    注意拔高权限
     */
    public Map<String, Object> webSocketControl(int type){
        // Type 0 closes a live session and pauses the heartbeat; any other type reconnects when no
        // live session exists. Every path but an IOException from close returns code "0", and each
        // message is a map whose only key is the text, mapped to null. reconnectToServer catches
        // its own connection errors, so the open branch reports success whenever it returns.
        Map<String,Object> map = new HashedMap();
        try{
            if(type==0){
                // A null session, when no connect has been made yet, counts as closed.
                if(session!=null && session.isOpen()){
                    logger.info("*******************手动关闭socket连接*******************");
                    session.close();
                    map.put("code","0");
                    map.put("msg",new HashedMap(){
                        {
                            put("ThewebSocketservicewasclosedsuccessfully.", null);
                        }
                    });
                    aliveHart = false;
                }else{
                    map.put("code","0");
                    map.put("msg",new HashedMap(){
                        {
                            put("Serviceisoffduty", null);
                        }
                    });
                }
            }else{
                if(session!=null && session.isOpen()){
                    map.put("code", "0");
                    map.put("msg", new HashedMap() {
                        {
                            put("Serviceisonactivestatus", null);
                        }
                    });
                }else{
                    logger.info("*******************手动开启socket连接*******************");
                    //开启
                    reconnectToServer();
                    map.put("code", "0");
                    map.put("msg", new HashedMap() {
                        {
                            put("webSocketserviceissuccessfullyopened.", null);
                        }
                    });
                    aliveHart = true;
                }
            }
        }catch (IOException e){

            map.put("code", "1");
            map.put("msg", new HashedMap() {
                {
                    put("Abnormaloperation", null);
                }
            });
        }
        return map;
    }

}
