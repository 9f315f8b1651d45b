/*
 * Ties a user coupon to a business id with a deno amount; deno is an int that reads 0 when unset,
 * and none of the fields is validated.
 */
package com.norsavan.member.model;

public class DiyGiftCouponReq {
	private String biz_id;
	
	/**
	 * 优惠券ID
	 */
	private String user_coupon_id;
	
	private int deno;
	
	public String getBiz_id() {
		return biz_id;
	}
	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}
	public String getUser_coupon_id() {
		return user_coupon_id;
	}
	public void setUser_coupon_id(String user_coupon_id) {
		this.user_coupon_id = user_coupon_id;
	}
	public int getDeno() {
		return deno;
	}
	public void setDeno(int deno) {
		this.deno = deno;
	}


	
}
