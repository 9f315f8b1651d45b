/*
 * Background task that waits until the OrderPlatformWebSocketService bean can be fetched, then
 * calls its keepAlive every ten seconds without end.
 */
package com.norsavan.impl.websocket;

import com.norsavan.impl.SpringContextUtil;
import com.norsavan.service.OrderPlatformWebSocketService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketAliveKeeper implements Runnable{
	private static final Logger logger = LoggerFactory.getLogger(WebSocketAliveKeeper.class);
	@Override
	public void run() {
	    OrderPlatformWebSocketService orderPlatformWebSocketService = null;
	    while (true){
	    	try {
				orderPlatformWebSocketService = SpringContextUtil.getBean(OrderPlatformWebSocketService.class);
				break;
			}catch (NullPointerException npe){
	    		npe.printStackTrace();
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e1) {
					// ignore
				}
			}
		}
	    while (true) {
			try {
				orderPlatformWebSocketService.keepAlive();
				Thread.sleep(10 * 1000);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e1) {
					// ignore
				}
			}
		}
	}
}
