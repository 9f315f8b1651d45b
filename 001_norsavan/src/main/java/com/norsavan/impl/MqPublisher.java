/*
 * Publishes text messages as topic-tagged two-frame messages on a ZeroMQ PUB socket. Its state is
 * static and shared JVM-wide: one context and one socket, bound lazily on first send, plus a lock
 * object guarding binding and sending. Spring calls destroy at shutdown.
 */
package com.norsavan.impl;

import com.norsavan.common.ConfUtil;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 消息发布
 */
@Scope("singleton")
@Component
public class MqPublisher implements DisposableBean {
    static Logger logger = LoggerFactory.getLogger(MqPublisher.class);
    private static final String ADDRESS = "tcp://*:19999";
    private static final ZContext zContext = new ZContext();
    private static ZMQ.Socket publisher = null;
    private static boolean running = false;
    private static Object obj = new Object();
    //消息主题（配置zmq.topic），POS按主题订阅
    public static String topic = ConfUtil.getString("zmq.topic", "");

    public static void start() {
        // Unsynchronised fast path. The repeat check inside the lock stops two first callers from
        // each creating and binding a socket.
        if (running) {
            return;
        }
        synchronized (obj) {
            if (running) {
                return;
            }
            publisher = zContext.createSocket(SocketType.PUB);
            publisher.bind(ADDRESS);
            running = true;
            logger.info("MQ消息队列启动成功");
        }
    }

    public static void sendMessage(String message) {
        try {
            if (publisher == null) {
                start();
            }
            if(StringUtils.isEmpty(topic)){
                logger.info("MQ消息TOPIC为空，不做发送处理");
                return;
            }
            if(StringUtils.isEmpty(message)){
                logger.info("MQ消息内容为空，不做发送处理");
                return;
            }
            // 结账完成时清空桌台状态缓存
            if ("checkout-ok".equals(message)) {
               // The cache is replaced before publishing, so it ends up empty even if the send
               // below fails.
               CacheServiceImpl.tableStatusBeanList = new ArrayList<>();
            }

            synchronized (obj) {
                // SNDMORE joins topic and body into one message; the lock keeps frames from
                // concurrent callers from interleaving.
                publisher.send(topic, ZMQ.SNDMORE);
                publisher.send(message);
            }
            logger.info("MQ消息发送成功：topic=" + topic + " message=" + message);
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers never learn a send failed.
            logger.info("MQ消息发送失败" + e.getMessage(), e);
        }
    }

    @Override
    public void destroy() throws Exception {
        if(publisher!=null){
            publisher.unbind(ADDRESS);
            publisher.close();
        }
        if(zContext!=null){
            zContext.close();
            zContext.destroy();
        }
    }
}
