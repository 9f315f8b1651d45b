package com.norsavan.common;

/**
 * Addresses of the DingTalk robots that receive alerts. The takeout robot's webhook is the setting
 * dingtalk.robot.takeout, which points at this machine by default.
 */
public class ExceptionToDD {

	/**
	 * 外卖订单告警机器人的webhook地址
	 */
	public static String getTakeOutRobot() {
		return ConfUtil.getString("dingtalk.robot.takeout", "http://127.0.0.1/robot/send?access_token=");
	}
}
