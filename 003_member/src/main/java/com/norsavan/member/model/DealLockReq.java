/*
 * Carries what a deal lock needs: the business and lock ids, the cno, the coupon ids to use, the
 * balance and credit to spend, the shop, the cashier and the is_mall channel. Balance, credit,
 * cashier and is_mall are boxed Integers, so each stays null until set, while is_verify starts at
 * 1. The coupon list is stored and returned by reference, so later edits to the caller's list
 * after setDeno_coupon_ids show up here.
 */
package com.norsavan.member.model;

import java.util.List;

/**
 * 消费锁定
 *
 */
public class DealLockReq {
	/**
	 * 业务号
	 */
	private String biz_id;
	/**
	 * 锁定号
	 */
	private String lock_biz_id;
	/**
	 * 会员卡号
	 */
	private String cno;

	/**
	 * 使用到的礼券标识
	 */
	private List<String> deno_coupon_ids;

	/**
	 * 是否自动校验自动换算就使用(订单营销共用一个方法,前者不需要验证)
	 */
	private int is_verify =1;

	/**
	 * 使用余额
	 */
	private Integer sub_balance;
	
	/**
	 * 使用积分
	 */
	private Integer sub_credit;
	
	/**
	 * 门店ID
	 */
	private String shop_id;
	
	/**
	 * 结账员ID
	 */
	private Integer cashier_id;
	
	/**
	 * 是否使用WSH 1:oaooo,2:wsh
	 */
	private Integer is_mall;

	public String getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}

	public String getLock_biz_id() {
		return lock_biz_id;
	}

	public void setLock_biz_id(String lock_biz_id) {
		this.lock_biz_id = lock_biz_id;
	}

	public String getCno() {
		return cno;
	}

	public void setCno(String cno) {
		this.cno = cno;
	}

	public List<String> getDeno_coupon_ids() {
		return deno_coupon_ids;
	}

	public void setDeno_coupon_ids(List<String> deno_coupon_ids) {
		this.deno_coupon_ids = deno_coupon_ids;
	}

	public Integer getSub_balance() {
		return sub_balance;
	}

	public void setSub_balance(Integer sub_balance) {
		this.sub_balance = sub_balance;
	}

	public Integer getSub_credit() {
		return sub_credit;
	}

	public void setSub_credit(Integer sub_credit) {
		this.sub_credit = sub_credit;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public Integer getCashier_id() {
		return cashier_id;
	}
	public void setCashier_id(Integer cashier_id) {
		this.cashier_id = cashier_id;
	}

	public Integer getIs_mall() {
		return is_mall;
	}

	public void setIs_mall(Integer is_mall) {
		this.is_mall = is_mall;
	}

	public int getIs_verify() {
		return is_verify;
	}

	/**
	 * Replaces the default of 1; any int is accepted, so nothing here rejects values other than 0
	 * and 1.
	 */
	public void setIs_verify(int is_verify) {
		this.is_verify = is_verify;
	}
}
