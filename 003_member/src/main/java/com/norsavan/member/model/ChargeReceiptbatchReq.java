/*
 * Groups the cno, shop, amount, business id and cashier for a batch receipt request, each stored
 * as passed with no validation.
 */
package com.norsavan.member.model;

public class ChargeReceiptbatchReq {
	/**
	 * 会员卡号
	 */
	private String cno;
	/**
	 * 门店ID
	 */
	private String shop_id;
	
	
	 /* 消费 */
	private int money;

	private String biz_id;

	/**
	 * Held as a primitive long, so an unset cashier reads as 0 rather than null.
	 */
	private long cashier_id;
	public String getCno() {
		return cno;
	}
	public void setCno(String cno) {
		this.cno = cno;
	}
	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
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
