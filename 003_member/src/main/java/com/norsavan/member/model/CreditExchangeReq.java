/*
 * Request to deduct credit points from a cno, carrying the cashier, the amount to subtract, a
 * description and the checkout's business id.
 */
package com.norsavan.member.model;

public class CreditExchangeReq {
	/**
	 * 会员卡号[必需]
	 */
	private String cno;
	/**
	 * 结账员[必需]
	 */
	private String cashier_id;
	/**
	 * 扣减的积分数[必需]
	 */
	private int sub_credit;
	
	/**
	 * 积分变更描述
	 */
	private String desc;
	
	/**
	 * 结账业务号
	 */
	private String biz_id;

	public String getCno() {
		return cno;
	}

	public void setCno(String cno) {
		this.cno = cno;
	}

	/**
	 * Unlike the numeric cashier ids in the charge cancel and grade edit requests, this one is
	 * kept as a String.
	 */
	public String getCashier_id() {
		return cashier_id;
	}

	public int getSub_credit() {
		return sub_credit;
	}

	public void setSub_credit(int sub_credit) {
		this.sub_credit = sub_credit;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}

	public void setCashier_id(String cashier_id) {
		this.cashier_id = cashier_id;
	} 
	
	
}
