package com.norsavan.common;

/**
 * Addresses of the order platforms' websockets, read from application.properties through
 * ConfUtil. Both default to this machine.
 */
public class PropertyUtil {

	/**
	 * 扫付订单平台websocket完整地址
	 */
	public static String getOrderWebSocketAddr() {
		return ConfUtil.getString("order.websocket.addr", "ws://127.0.0.1:18082/orderplatform/ws");
	}

	/**
	 * 微信公众号先付、后付websocket地址，只含主机和端口（协议、参数由调用方拼接）
	 */
	public static String getAfterWxOrderWebSocketAddr() {
		return ConfUtil.getString("order.after-wx.websocket.addr", "127.0.0.1:18087");
	}
}
