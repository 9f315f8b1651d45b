/*
 * Client endpoint class that the container instantiates for the gateway session opened by
 * HandsShakeWithMerchantServiceImpl. onMessage reads a JSON object with msgType and msg, fetches
 * the upgradeApiServiceImpl bean through SpringContextUtil and runs each known command on a new
 * thread, so slow work does not hold up the receive callback. Open and close only log;
 * reconnection comes from the service's failed heartbeat sends.
 */
package com.norsavan.impl.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.PathUtil;
import com.norsavan.impl.SpringContextUtil;
import com.norsavan.service.HandsShakeWithMerchantService;
import com.norsavan.service.UpgradeApiService;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 
 * @功能：与总部ws长连接端点类
 */

@ClientEndpoint
public class HandsWithMerchantWebsocketEndpoint {

	private static final Logger logger = LoggerFactory.getLogger(HandsWithMerchantWebsocketEndpoint.class);
	private HandsShakeWithMerchantService handsShakeWithMerchantService;
	@Autowired
	private UpgradeApiService upgradeApiService;
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private ThreadPoolTaskExecutor threadPoolTaskExecutor;

	/**
	 * 
	 * @功能：链接成功后执行方法
	 * @参数：session 总部ws长连接session
	 */
	@OnOpen
	public void onOpen(Session session) {

		logger.info("与总部握手成功");

	}

	/**
	 * 
	 * @功能：收到总部消息后相应消息
	 * @参数：message 总部ws消息
	 */
	@OnMessage(maxMessageSize = 3000000)
	public void onMessage(String message, Session session) {
		try {
			// A message that is not a JSON object fails here, either in parsing or in the cast,
			// and is logged by the catch at the end.
			JSONObject jsonMsg = (JSONObject) JSON.parse(message);
			String msgType = jsonMsg.getString("msgType");
			String msg = jsonMsg.getString("msg");
			UpgradeApiService upgradeApiService = (UpgradeApiService) SpringContextUtil
					.getBean("upgradeApiServiceImpl");

			// A missing msgType makes this switch on null throw a NullPointerException, which the
			// catch below logs with the raw message.
			switch (msgType) {
			case "log":
				logger.info("总部通知，上传日志----日期:" + msg);
				// msg is passed through unchanged; the log line treats it as a date.
				new Thread(() -> upgradeApiService.uploadLog(msg)).start();
				break;
			case "upgrade":
				logger.info("总部通知，升级----升级版本号:" + msg);
				new Thread(
						() -> upgradeApiService.startUpgrade_forSocket(PathUtil.getGatewayUrl() + "upgrade_api/update.zip", msg))
						.start();

				break;
			case "reload":
				logger.info("总部通知，重启API服务");
				new Thread(() -> upgradeApiService.reloadServer()).start();
				break;
			default:
				logger.info("收到未知类型消息---->" + msgType);
				break;
			}
		} catch (Exception e) {
			logger.error("处理总部消息失败---->" + message, e);
		}

	}

	/**
	 * 
	 * @功能：ws连接断开的处理
	 * @参数：session 连接session
	 * @参数：closeReason 断开原因
	 */
	@OnClose
	public void onClose(Session session, CloseReason closeReason) {
		// Only logs; the next failed heartbeat send in the service reconnects.
		logger.info(String.format("与总部握手连接中断--Session %s close because of %s", session.getId(), closeReason));

	}
}
