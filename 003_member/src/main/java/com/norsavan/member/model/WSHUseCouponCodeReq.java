/*
 * Redeems or pre-checks a coupon code against an order identified by biz_id, with the order's
 * amount, a repeal flag and the code's source. Booleans default to false and the ints to 0, while
 * cashier_id is a boxed Long left null until set. Unlike UseCouponCodeReq, it carries no shop_id.
 */
package com.norsavan.member.model;

/**
 * WSH券码使用
 *
 */
public class WSHUseCouponCodeReq {
	
	/**
	 * 优惠券消费密码
	 */
	private String coupon_code;
	
	private Long cashier_id;
	
	/**
	 * 订单id
	 */
	private String biz_id;
	
	/**
	 * 是否预验证,用户输完密码,点击结账,和用户换款机结账前 可判断是否可以用
	 */
	private boolean is_verification;
	
	/**
	 * An int amount, so an unset order total reads 0; no unit or sign is enforced here.
	 */
	private int orderAmount;//订单消费金额
	
	private boolean repeal;
	
	/**
	 * code值的来源
	 */
	private int from;
	

	public boolean getRepeal() {
		return repeal;
	}

	public void setRepeal(boolean repeal) {
		this.repeal = repeal;
	}

	public boolean getIs_verification() {
		return is_verification;
	}

	public void setIs_verification(boolean is_verification) {
		this.is_verification = is_verification;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}

	public Long getCashier_id() {
		return cashier_id;
	}

	public void setCashier_id(Long cashier_id) {
		this.cashier_id = cashier_id;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}

	public int getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(int orderAmount) {
		this.orderAmount = orderAmount;
	}

	
}
