/*
 * Unlock request for a cno, with the cashier, shop and is_mall channel; both Integer fields stay
 * null when unset.
 */
package com.norsavan.member.model;

/**
 * 消费解锁
 *
 */
public class DealUnlockReq {
	private String cno;
	private Integer cashier_id;
	private String shop_id;
	/**
	 * Same Integer type as DealLockReq's is_mall, so values move across unchanged.
	 */
	private Integer is_mall;

	public String getCno() {
		return cno;
	}

	public void setCno(String cno) {
		this.cno = cno;
	}

	public Integer getCashier_id() {
		return cashier_id;
	}

	public void setCashier_id(Integer cashier_id) {
		this.cashier_id = cashier_id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public Integer getIs_mall() {
		return is_mall;
	}

	public void setIs_mall(Integer is_mall) {
		this.is_mall = is_mall;
	}
   
}
