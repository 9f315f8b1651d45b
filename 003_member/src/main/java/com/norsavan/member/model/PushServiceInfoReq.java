/*
 * Carries a checkout summary for the push call: shop, cashier, consume and payment amounts,
 * payment mode, products, table, business id and staff. Every numeric field is a boxed Integer, so
 * one not set stays null rather than 0. setProducts and setEmployees keep the caller's list
 * itself, and the getters hand back that same object, so changes on either side are shared.
 */
package com.norsavan.member.model;

import java.util.List;

/**
 * 微社会接口请求参数
 *
 */
public class PushServiceInfoReq {

	/**
	 * 门店Id
	 */
	private String shop_id;
	/**
	 * 结账员 Id
	 */
	private Integer cashier_id;
	/**
	 * 消费金额
	 */
	private Integer consume_amount;
	/**
	 * 实际付款金额
	 */
	private Integer payment_amount;
	/**
	 * 支付方式
	 */
	private Integer payment_mode;
	
	/**
	 * 商品信息
	 */
	private List<ProductsReq> products;
	
	/**
	 * 门桌号
	 */
	private String table_id;

	/**
	 * 业务号
	 */
	private String biz_id;
	/**
	 * 员工信息
	 */
	private List<Employees> employees;
	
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

	public Integer getConsume_amount() {
		return consume_amount;
	}

	public void setConsume_amount(Integer consume_amount) {
		this.consume_amount = consume_amount;
	}

	/**
	 * Independent of consume_amount; nothing here derives one from the other, so both must be set.
	 */
	public Integer getPayment_amount() {
		return payment_amount;
	}

	public void setPayment_amount(Integer payment_amount) {
		this.payment_amount = payment_amount;
	}

	public Integer getPayment_mode() {
		return payment_mode;
	}

	public void setPayment_mode(Integer payment_mode) {
		this.payment_mode = payment_mode;
	}

	public List<ProductsReq> getProducts() {
		return products;
	}

	public void setProducts(List<ProductsReq> products) {
		this.products = products;
	}

	public String getTable_id() {
		return table_id;
	}

	public void setTable_id(String table_id) {
		this.table_id = table_id;
	}

	public String getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}

	public List<Employees> getEmployees() {
		return employees;
	}

	public void setEmployees(List<Employees> employees) {
		this.employees = employees;
	}


	
}
