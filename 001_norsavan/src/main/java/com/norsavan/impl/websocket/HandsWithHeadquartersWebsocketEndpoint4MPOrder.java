/*
 * Client endpoint for a WebSocket link to a headquarters server that sorts each incoming JSON
 * message by its type field. A ping is answered with a pong, and for type text only the msg field
 * of data is logged. Any other type is echoed back as an acknowledgment, and then its data and
 * type are passed to HeadquartersWebsocket4MPOrderService.handle. All outgoing frames go through
 * that service's sendTextMsg, with a flag that marks pongs.
 */
package com.norsavan.impl.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.impl.SpringContextUtil;
import com.norsavan.service.HeadquartersWebsocket4MPOrderService;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ClientEndpoint
public class HandsWithHeadquartersWebsocketEndpoint4MPOrder {

    private static final Logger logger = LoggerFactory.getLogger(HandsWithHeadquartersWebsocketEndpoint4MPOrder.class);

    /**
     * The service is looked up in the Spring context when this endpoint object is created, so the
     * bean must already exist at that point.
     */
    private final HeadquartersWebsocket4MPOrderService headquartersWebsocket4MPOrder4MPOrderService
            = SpringContextUtil.getBean(HeadquartersWebsocket4MPOrderService.class);

    @OnOpen
    public void onOpen() {
        logger.info("后付websocket服务成功");
    }

    @OnMessage(maxMessageSize = 3000000)
    public void onMessage(String message) {
        logger.info("后付websocket receive a message {}", message);
        boolean replied = false;
        try {
            JSONObject jsonMsg = (JSONObject) JSON.parse(message);
            String msgType = jsonMsg.getString("type");

            // The pong is sent synchronously on the receiving thread, unlike the threaded replies.
            if ("ping".equals(msgType)) {
                logger.info("后付websocket get ping");
                pong();
                return;
            }


            String data = jsonMsg.getString("data");
            if ("text".equals(msgType)) {
                logger.info("后付websocket get text {}", ((JSONObject) JSON.parse(data)).getString("msg"));
            }else {
                logger.info("后付websocket get a msg , type={}, {}", msgType, data);
                // The echo is sent before handle runs, so the sender is acknowledged even if
                // handling throws; replied keeps the catch block from acknowledging a second time.
                reply(message);
                replied = true;
                headquartersWebsocket4MPOrder4MPOrderService.handle(data, msgType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("后付ws 消息处理失败: {}, {}", message, e);

            // If parsing fails, or anything fails before the echo, the original message is still
            // echoed and a pong is sent.
            if (!replied) {
                reply(message);
                pong();
            }
        }
    }

    @OnClose
    public void onClose(Session session, CloseReason closeReason) {
        logger.info(String.format("Session %s close because of %s", session.getId(), closeReason));
    }

    private void sendTextMsg(String textMsg, boolean isPing) {
        if (logger.isDebugEnabled()) {
            logger.debug(textMsg);
        }

        logger.info("后付ws client sendTextMsg {}", textMsg);
        headquartersWebsocket4MPOrder4MPOrderService.sendTextMsg(textMsg, isPing);
    }

    /**
     * 供websocket回复消息内容
     *
     * @param message 消息文本
     */
    private void reply(String message) {
        // Each reply is sent on its own new thread, so the order of several replies is not fixed.
        new Thread(() -> sendTextMsg(message, false)).start();
    }

    /**
     * 回复pong心跳包
     *
     */
    private void pong() {
        sendTextMsg("{\"type\":\"pong\"}", true);
    }

}
