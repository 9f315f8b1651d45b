package com.norsavan.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.norsavan.impl.MqPublisher;

/**
 * Notices to the POS clients: each message is published through MqPublisher and sent once as a
 * UTF-8 UDP datagram. The target comes from the settings udp.notice.host (default 127.0.0.1; the
 * shop's LAN broadcast is 255.255.255.255) and udp.notice.port (default 13060).
 */
public class UDPDatagramSocket {

	private static final Logger logger = LoggerFactory.getLogger(UDPDatagramSocket.class);

	/**
	 * 发送消息；UDP发送失败时抛出异常，由调用方处理
	 */
	public static void sendMsg(String msg) throws IOException {
		MqPublisher.sendMessage(msg);
		send(msg);
		logger.info("UDP消息已发送：" + msg);
	}

	/**
	 * 员工登录后通知pos刷新员工，消息为 login;工号;设备号。发送失败只记录日志，不影响登录
	 */
	public static void loginSendMsg(String epno, String snKey) {
		String msg = "login;" + epno + ";" + snKey;
		try {
			sendMsg(msg);
		} catch (Exception e) {
			logger.info("登录UDP消息发送失败：" + msg, e);
		}
	}

	private static void send(String msg) throws IOException {
		String host = ConfUtil.getString("udp.notice.host", "127.0.0.1");
		int port = Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060"));
		byte[] buf = msg.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket ds = new DatagramSocket()) {
			ds.setBroadcast(true);
			ds.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(host), port));
		}
	}
}
