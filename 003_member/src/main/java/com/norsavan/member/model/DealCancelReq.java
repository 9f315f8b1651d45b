/*
 * Request to cancel a deal by biz_id, also carrying the cashier, a member phone and an amount, all
 * stored unchecked.
 */
package com.norsavan.member.model;

/**
 * 消费撤销
 *
 */
public class DealCancelReq {
	/**
	 * 业务ID[必需]
	 */
	private String biz_id;

	/**
	 * 结账员 Id
	 */
	private String cashier_id;
	
	private String memberphone;
	
	/**
	 * Primitive int, so an amount never set is read back as 0.
	 */
	private int amount;

	
	public String getMemberphone() {
		return memberphone;
	}

	public void setMemberphone(String memberphone) {
		this.memberphone = memberphone;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}

	public String getCashier_id() {
		return cashier_id;
	}

	public void setCashier_id(String cashier_id) {
		this.cashier_id = cashier_id;
	}
	
	
}
