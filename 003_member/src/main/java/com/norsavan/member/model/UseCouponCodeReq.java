/*
 * Request to redeem or check a coupon code at a shop, with flags for a pre-check only and for
 * repeal, plus the code's source. The boolean flags default to false and from to 0, while
 * cashier_id is a boxed Long that stays null until set.
 */
package com.norsavan.member.model;

public class UseCouponCodeReq {
	
	private String shop_id;
	
	private Long cashier_id;
	/**
	 * 优惠券消费密码
	 */
	private String coupon_code;
	
	/**
	 * 是否预验证,用户输完密码,点击结账,和用户换款机结账前 可判断是否可以用
	 */
	private boolean is_verification;
	
	/**
	 * Primitive boolean, so repeal is false unless setRepeal(true) is called.
	 */
	private boolean repeal;
	
	/**
	 * code值的来源
	 */
	private int from;

	
	
	
	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public Long getCashier_id() {
		return cashier_id;
	}

	public void setCashier_id(Long cashier_id) {
		this.cashier_id = cashier_id;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}

	public boolean getIs_verification() {
		return is_verification;
	}

	public void setIs_verification(boolean is_verification) {
		this.is_verification = is_verification;
	}

	public boolean getRepeal() {
		return repeal;
	}

	public void setRepeal(boolean repeal) {
		this.repeal = repeal;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	
}
