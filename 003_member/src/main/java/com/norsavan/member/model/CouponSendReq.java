/*
 * Describes a coupon issue to one cno: which template, how many, and under which business id.
 */
package com.norsavan.member.model;

public class CouponSendReq {
	/**
	 * 会员卡号
	 */
	private String cno;
	/**
	 * 券模板ID
	 */
	private String template_id;
	
	/**
	 * Count of coupons to send; an int that is 0 if never set, with no lower or upper bound
	 * checked here.
	 */
	private int amount;
	
	/**
	 * 业务ID
	 */
	private String biz_id;
	
	public String getCno() {
		return cno;
	}
	public void setCno(String cno) {
		this.cno = cno;
	}
	public String getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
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

	
}
