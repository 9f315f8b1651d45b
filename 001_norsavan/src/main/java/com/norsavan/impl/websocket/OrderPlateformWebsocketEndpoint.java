/*
 * Client endpoint for the ordering-platform connection, driven by static settings on
 * OrderPlatformWebSocketServiceImpl (merchantid, brandid, ognid, orderMode, wxdctype). On open,
 * mode 1 registers with a shop_reg message. Each incoming message is parsed, acknowledged once per
 * id, deduplicated through the static idslist, and then handed by type to a WebSocketJobThread on
 * a new thread. idslist is static, so every endpoint instance and reconnection shares the same
 * seen ids.
 */
package com.norsavan.impl.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import org.apache.log4j.Logger;

/**
 * 
 * @功能：与平台（微信先付、后付，excel）点餐ws长连接端点类
 */

@ClientEndpoint
public class OrderPlateformWebsocketEndpoint {

	private static final Logger logger = Logger.getLogger("weix");

	/**
	 * Holds every acknowledged id; an id is removed again at the end of onMessage when dispatch
	 * throws in modes 2 or 3.
	 */
	public static List<String> idslist = new ArrayList<>();

	public OrderPlateformWebsocketEndpoint() {
	}

	/**
	 * 
	 * @功能：链接成功后执行方法
	 * @参数：session 链接session
	 */
	@OnOpen
	public void onOpen(Session session) {
		try {
			// The address is merchantid_brandid_ognid; e.g. 10, 2 and 7 give
			// {"type":"shop_reg","address":"10_2_7"}. replyMessage uses the same string as "from".
			String connectStr = "{\"type\":\"shop_reg\",\"address\":\""
					+ OrderPlatformWebSocketServiceImpl.merchantid + "_" + OrderPlatformWebSocketServiceImpl.brandid + "_" + OrderPlatformWebSocketServiceImpl.ognid + "\"}";
			// 扫码和微信点餐都链接
			switch (OrderPlatformWebSocketServiceImpl.orderMode) {
			case 1:
				logger.info("链接服务器：" + connectStr);
				logger.info("扫付连接web-socket服务成功");
				// Only mode 1 sends the registration; modes 2 to 4 just log, and other values do
				// nothing.
				session.getBasicRemote().sendText(connectStr);
				break;
			case 2:
				logger.info("微信先付点餐链接socket服务成功");
				break;
			case 3:
				logger.info("微信后付点餐链接socket服务成功");
				break;
			case 4:
				logger.info("对接星月websocket服务成功");
				break;
			default:
				break;

			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @功能：收到平台消息后相应消息
	 * @参数：message 平台消息
	 * @参数：session 连接session
	 */
	@OnMessage(maxMessageSize = 3000000)
	public void onMessage(String message, Session session) {
		JSONObject jsonMsg = new JSONObject();
		String type = "";
		try {
			jsonMsg = (JSONObject) JSON.parse(message);
			// wxdctype -- 直连 0，excel 1
			// orderMOde -- 先付：2，后付：3
			if (OrderPlatformWebSocketServiceImpl.wxdctype == 0 && OrderPlatformWebSocketServiceImpl.orderMode == 2) {// 2直连模式
				type = jsonMsg.getString("msgType");
			} else {
				type = jsonMsg.getString("type");
			}
		} catch (Exception e) {
			// "pong" is not JSON, so it is let through with an empty jsonMsg and type "" and ends
			// in the default branch below. Any other unparsable text stops here.
			if (!message.equals("pong")) {
				logger.info("--------收到非json格式消息--------" + message);
				return;
			}
		}

		// 向websocket服务器返回确认
		String id = "";
		try {
			// An ack is sent only when ok is not the integer 1, id is non-empty, and the "type"
			// field exists and is not "ack". This check reads "type" even in the mode where
			// dispatch uses msgType.
			if (!Objects.equals(jsonMsg.get("ok"), 1) && jsonMsg.getString("id") != null
					&& !jsonMsg.getString("id").equals("") && jsonMsg.getString("type") != null
					&& !jsonMsg.getString("type").equals("ack")) {

				// 处理重复消息
				logger.info("收到平台消息--->" + jsonMsg.getString("type") + "--->" + jsonMsg.getString("id"));
				// A repeated id returns before the ack and the dispatch, so a redelivered message
				// is neither acknowledged again nor processed again.
				if (idslist.contains(jsonMsg.getString("id"))) {
					logger.info("重复消息----" + jsonMsg.getString("id"));
					return;
				}
				id = jsonMsg.getString("id");
				idslist.add(jsonMsg.getString("id"));

				// The ack echoes the id and is addressed back to the sender's "from".
				replyMessage(session, "ack", "", jsonMsg.getString("id"), jsonMsg.getString("from"), 0);

			}
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
		}

		try {
			// 根据不同消息类型，调不同service
			switch (type) {
			case "rec":
				// A missing data object throws here and is handled by the catch at the end.
				if ("1".equals(jsonMsg.getJSONObject("data").getString("type"))) {

				}
				break;
			// 废弃
			case "insert_order":
				logger.info("平台推送已废弃消息--type:insert_order");
				break;
			case "pull_order":
			case "pay_success":
			case "order":
				// Each message gets its own thread, which receives the raw message text rather
				// than the parsed object.
				Thread thread = new Thread(new WebSocketJobThread(type, message));
				thread.start();
				break;
			case "point":
				Thread t = new Thread(new WebSocketJobThread(type, message));
				t.start();
				break;
			default:
				if (message.equals("pong")) {
					logger.info(message);
				} else {
					logger.error("异常信息: " + message);
				}

			}
		} catch (Exception e) {
			// Removing the id lets a redelivery be processed later. If no ack was sent, id is "",
			// and since empty ids are never added, nothing is removed.
			if (OrderPlatformWebSocketServiceImpl.orderMode == 2 || OrderPlatformWebSocketServiceImpl.orderMode == 3) {
				idslist.remove(id);
			}
			logger.info("---->" + jsonMsg);
		}

	}

	/**
	 * 
	 * @功能：响应websocket服务消息
	 * @参数：session 响应端连接session
	 * @参数：type 响应消息类型
	 * @参数：action 响应
	 * @参数：id 响应消息业务id
	 * @参数：from 响应给谁
	 * @参数：status 响应标志
	 */
	public void replyMessage(Session session, String type, String action, String id, String from, int status) {
		// Built by string concatenation, with status sent as a string; e.g. ("ack", "", "abc",
		// "u1", 0) gives {"msgType":"point","type":"ack","action":"",
		// "id":"abc","to":"u1","from":"10_2_7","status":"0"}.
		String msg = "{\"msgType\":\"point\",\"type\":\"" + type + "\",\"action\":\"" + action + "\", \"id\":\"" + id
				+ "\",\"to\":\"" + from + "\",\"from\":\"" + OrderPlatformWebSocketServiceImpl.merchantid + "_" + OrderPlatformWebSocketServiceImpl.brandid + "_" + OrderPlatformWebSocketServiceImpl.ognid
				+ "\",\"status\":\"" + status + "\"}";

			logger.info(msg);
		try {
			// Send errors are swallowed, so a lost ack is not retried and the id stays in idslist.
			session.getBasicRemote().sendText(msg);
		} catch (Exception e) {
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
		// Only logs the close; nothing here reconnects or clears idslist.
		logger.info(String.format("Session %s close because of %s", session.getId(), closeReason));

	}
}
