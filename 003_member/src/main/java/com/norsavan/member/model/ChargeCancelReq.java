/*
 * Names the charge to undo by its biz_id and records which cashier cancels it, both stored as
 * given with no checks.
 */
package com.norsavan.member.model;

/**
 * 充值撤销
 *
 */
public class ChargeCancelReq {
	/**
	 * 充值业务id
	 */
	private String biz_id;

	
	/**
	 * 结账员Id
	 */
	private long cashier_id;
	
	public String getBiz_id() {
		return biz_id;
	}
	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}
	public long getCashier_id() {
		return cashier_id;
	}
	public void setCashier_id(long cashier_id) {
		this.cashier_id = cashier_id;
	}
	
	
}
