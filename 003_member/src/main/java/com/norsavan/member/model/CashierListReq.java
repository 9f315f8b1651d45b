/*
 * Request holder pairing a shop_id with a page; page is a boxed Integer, so it stays null when
 * never set.
 */
package com.norsavan.member.model;

public class CashierListReq {
	private String shop_id;
	private Integer page;

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	
}
