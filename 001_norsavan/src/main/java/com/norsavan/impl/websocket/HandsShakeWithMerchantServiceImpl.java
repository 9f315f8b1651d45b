/*
 * Opens a client WebSocket session to the gateway when the bean starts and keeps it alive with a
 * heartbeat. connectToServer tries connectToMerchant once and then starts a thread that calls
 * keepAlive every 30 seconds whatever that first result was. keepAlive and replyMessage both go
 * through sendTextMsg, and any send failure there calls reconnectToServer, so the heartbeat loop
 * also does the reconnecting. The shared session field is replaced by both connect methods and
 * read by sendTextMsg.
 */
package com.norsavan.impl.websocket;

import com.norsavan.common.PathUtil;
import com.norsavan.event.NetWorkEvent;
import com.norsavan.model.Organizations;
import com.norsavan.service.CacheService;
import com.norsavan.service.HandsShakeWithMerchantService;
import com.norsavan.service.UpgradeApiService;

import java.net.URI;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.websocket.ContainerProvider;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 
 * @功能：与总部服务器建立ws长连接
 */
@Service
public class HandsShakeWithMerchantServiceImpl implements HandsShakeWithMerchantService {
	private Logger logger = LoggerFactory.getLogger(HandsShakeWithMerchantServiceImpl.class);

	/**
	 * Stays null if the first connect fails; it is then only set by reconnectToServer after a
	 * failed heartbeat.
	 */
	private Session session;

	//服务器状态信息（含check:status），由ServerTerminalSyncServiceImpl生成，随心跳发送
	public static String syncData = null;
	//服务器状态信息生成时间
	public static Date syncDate = null;

	@Autowired
	private CacheService cacheService;

	@Autowired
	private UpgradeApiService upgradeApiService;
	@Autowired
	private ThreadPoolTaskExecutor threadPoolTaskExecutor;
	@Autowired
	private ApplicationEventPublisher eventPublisher;

	/**
	 * 
	 * @功能：系统启动启动连接服务器并定时向服务器发送心跳
	 */

	@PostConstruct
	public void connectToServer() {
		// A failed handshake is only logged; the heartbeat thread below still starts, and its
		// first send leads to a reconnect.
		if (!connectToMerchant()) {
			logger.info("与总部握手失败");
		}
		new Thread(() -> {
			// The loop has no exit, and an InterruptedException is swallowed, so interrupting the
			// thread does not stop it.
			while (true) {
				this.keepAlive();
				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
				}
			}
		}).start();
	}

	/**
	 * 
	 * @功能：与总部服务器建立长连接
	 * @返回：连接成功或失败
	 */
	boolean connectToMerchant() {
		try {
			WebSocketContainer container = ContainerProvider.getWebSocketContainer();
			Organizations organizations = cacheService.getOrganizations();
			// Without a cached organization no URI can be built, so no connection is attempted.
			if (organizations == null) {
				return false;
			}
			String version = PathUtil.getApiVersion();
			session = container.connectToServer(HandsWithMerchantWebsocketEndpoint.class,
					new URI("ws://" + PathUtil.getGatewayUrl().replace("http://", "") + "springws.ws?"
							+ organizations.getOgnno() + "_" + version));// 与ws服务连接
			return true;
		} catch (Exception e) {
			logger.info("与总部握手--创建失败--");
			return false;
		}
	}

	/**
	 * 
	 * @功能：保活
	 */
	public void keepAlive() {
		// 发送保活文本消息
		sendTextMsg(syncData != null ? syncData : "{\"check\":\"status\"}", true);
	}

	/**
	 * 
	 * @功能：响应总部消息
	 */
	public void replyMessage(String msg) {
		sendTextMsg(msg, false);
	}

	/**
	 * 
	 * @功能：发送文本消息
	 */
	public synchronized boolean sendTextMsg(String textMsg, boolean logMsg) {
		try {
			// If session is still null, the NullPointerException is caught like a send error and
			// also triggers a reconnect.
			session.getBasicRemote().sendText(textMsg);
		} catch (Exception e) {
			logger.info("与总部握手心跳停止..." + textMsg);
			// Runs while this object's lock is held (reconnectToServer takes the same lock again),
			// so other sends wait until the reconnect attempt finishes.
			reconnectToServer();
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @功能：重连服务
	 */
	public synchronized void reconnectToServer() {
		logger.info("重连websocket-与总部重新握手");
		WebSocketContainer container = ContainerProvider.getWebSocketContainer();
		try {
			Organizations organizations = cacheService.getOrganizations();
			String version = PathUtil.getApiVersion();
			// Unlike connectToMerchant there is no null check on organizations, so a missing cache
			// entry throws here and ends up in the failure log. NetWorkEvent is published only
			// when the connect call returns without an exception.
			session = container.connectToServer(HandsWithMerchantWebsocketEndpoint.class,
					new URI("ws://" + PathUtil.getGatewayUrl().replace("http://", "") + "springws.ws?"
							+ organizations.getOgnno() + "_" + version));// 与ws服务连接
			// 网络恢复，重试失败的接口调用
			eventPublisher.publishEvent(new NetWorkEvent(this));
		} catch (Exception e1) {
			logger.info("重连websocket-与总部重新握手--失败");
		}
	}

}
