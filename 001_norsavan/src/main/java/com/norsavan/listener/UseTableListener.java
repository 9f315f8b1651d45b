package com.norsavan.listener;

import com.norsavan.common.ConfUtil;
import com.norsavan.event.ForceReleaseEvent;
import com.norsavan.impl.MqPublisher;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class UseTableListener {
    private static final Logger log = LoggerFactory.getLogger(UseTableListener.class);

    /**
     * 强制释放
     * @param event
     */
    @Async("asyncTask")
    @EventListener
    public void handleForceRelease(ForceReleaseEvent event) {
        String msg = event.getMsg();
        log.info("UseTableListener-handleForceRelease >>> begin msg:{}", msg);
        // The MQ publish sits before and outside the try, so an exception here ends the method
        // before any datagram is sent.
        MqPublisher.sendMessage(msg);
        try (DatagramSocket ds = new DatagramSocket()) {
            byte[] buf  = msg.getBytes(StandardCharsets.UTF_8);
            // Host and port are read from configuration on every event. A non-numeric port makes
            // parseInt throw, which the catch below logs as a send failure.
            DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
            ds.send(dp);
            ds.close();
            log.info("解除桌台占用消息发送成功：" + msg);
        } catch (Exception e) {
            log.info("解除桌台占用消息发送失败：" + msg, e);
        }
        log.info("UseTableListener-handleForceRelease >>> end msg:{}", msg);
    }
}
