/*
 * Cancels a scan-based use by deal_id; cashier_id is a primitive int here, reading 0 when never
 * set.
 */
package com.norsavan.member.model;

public class UseByScanCancelReq {
	private String deal_id;

	private int cashier_id;

	public String getDeal_id() {
		return deal_id;
	}

	public void setDeal_id(String deal_id) {
		this.deal_id = deal_id;
	}

	public int getCashier_id() {
		return cashier_id;
	}

	public void setCashier_id(int cashier_id) {
		this.cashier_id = cashier_id;
	}

	
}
