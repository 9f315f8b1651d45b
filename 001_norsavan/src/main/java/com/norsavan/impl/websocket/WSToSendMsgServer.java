/*
 * Keeps one WebSocket session per device id that connects on /websocket/sendmsg/{deviceid},
 * answers heartbeats, and lets server code push a JSON message to every connected device. onOpen
 * registers the session in the shared static map and list. onMessage replies "pong" to ping texts,
 * and sendMessageAll walks the map. Any failed send, error or close goes through clearSession,
 * which closes the session and drops the device from both collections.
 */
package com.norsavan.impl.websocket;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.model.WSMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.apache.log4j.Logger;

@ServerEndpoint(value="/websocket/sendmsg/{deviceid}")
public class WSToSendMsgServer {
    private static final Logger logger = Logger.getLogger(WSToSendMsgServer.class);
    /**
     * Shared by all endpoint instances and keyed by device id. A second connection with the same
     * id replaces the earlier session here, while the list gains another entry.
     */
    private static ConcurrentMap<String, Session> sessionConcurrentMap = new ConcurrentHashMap<>();
    private static List<String> deviceIds = Collections.synchronizedList(new ArrayList<>());

    // 连接建立成功调用方法
    @OnOpen
    public void onOpen(@PathParam("deviceid") String deviceid, Session session) throws IOException{
        deviceIds.add(deviceid);
        sessionConcurrentMap.put(deviceid,session);
        // The greeting is sent after the session is stored, so if this send throws, the device is
        // already registered.
        session.getBasicRemote().sendText("pong");
        logger.info("有新的设备链接服务器，设备Id："+deviceid+" , 在线设备总量："+ sessionConcurrentMap.size());
    }

    // 接收客户端信息
    @OnMessage(maxMessageSize = 30000L)
    public void onMessage(String message, Session session) {
        if( StringUtils.isEmpty(message) ){
            logger.info("收到空消息，服务断不做处理");
            return ;
        }

        // A plain "ping" carries no id, so an empty id is logged. "ping_42" yields id "42" via
        // substring(5). Any other text gets no reply.
        if(message.equalsIgnoreCase("ping")){
            heartCheck("",session, "pong" );
        } else if(message.startsWith("ping_")){
            heartCheck(message.substring(5), session, "pong");
        }
    }

    //给所有设备主动推送消息
    public static void sendMessageAll(WSMsg wsMsg) {
        String message = JSON.toJSONString(wsMsg);
        Session session;
        String key;

        // ConcurrentHashMap iterators are weakly consistent, so clearSession may remove the
        // current key inside this loop without a ConcurrentModificationException.
        Iterator<String> iterator = WSToSendMsgServer.sessionConcurrentMap.keySet().iterator();
        while (iterator.hasNext()){
            key = iterator.next();
            session = sessionConcurrentMap.get(key);
            try {
                sendMessage(session,message);
                logger.info(wsMsg.getId() + " 发送消息到设备："+key+" 成功");
            } catch (Exception e) {
                logger.info(wsMsg.getId() + "消息发送到设备："+key+"失败，设备已断开，自动清理session");
                clearSession(key, session);
            }
        }
    }

    /**
     * Instance helper for heartbeats; the id is used only for logging and as the cleanup key when
     * the reply fails.
     */
    private void heartCheck(String deviceid, Session session, String message){
        try {
            logger.info(deviceid + "心跳回复，消息体："+message );
            sendMessage(session,message);
        } catch (Exception e){
            logger.info(deviceid + "心跳回复异常，设备已断开，自动清理session");
            clearSession(deviceid,session);
        }
    }

    /**
     * 通过session发送消息
     */
    private static void sendMessage(Session session,String message) throws IOException {
        session.getBasicRemote().sendText(message);
    }

    // 通信发生错误时调用
    @OnError
    public void onError(Session session, Throwable error){
        String deviceid;
        // Finds the device whose stored session matches this one and clears only that entry; the
        // error is logged whether or not a match is found.
        for (Object o : sessionConcurrentMap.keySet()) {
            deviceid = (String) o;
            if (session.getId() == sessionConcurrentMap.get(deviceid).getId()) {
                logger.info(deviceid + "onError异常，自动清理session",error);
                clearSession(deviceid,session);
                break;
            }
        }
        logger.error("--onError异常：",error);
    }

    // 连接关闭时调用
    @OnClose
    public void onClose(Session session, CloseReason closeReason){
        String deviceid = "";
        // Looks up the device id of the closing session so that clearSession can remove the right
        // map and list entries.
        for (Object o : sessionConcurrentMap.keySet()) {
            if (session.getId() == sessionConcurrentMap.get((String) o).getId()) {
                deviceid = (String) o;
                break;
            }
        }

        clearSession(deviceid,session);
        logger.info("有设备断开链接，设备Id："+deviceid+" , 在线设备总量："+ sessionConcurrentMap.size());
    }

    //清理session
    public static void clearSession(String deviceid,Session session){
        try {
            // An exception from close skips both removals below and is only logged.
            if(session.isOpen())    session.close();
            deviceIds.remove(deviceid);
            sessionConcurrentMap.remove(deviceid);
        } catch (Exception e) {
            logger.info("session清理失败：",e);
        }
    }

    /**
     * Counts map entries, that is distinct device ids, not list entries.
     */
    public static int getOnLineCount(){
        return sessionConcurrentMap.size();
    }
}
