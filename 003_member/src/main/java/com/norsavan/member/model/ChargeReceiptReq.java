/*
 * Pairs a business id with a receipt flag; has_receipt reads 0 when unset, and no check keeps it
 * to 0 or 1.
 */
package com.norsavan.member.model;

public class ChargeReceiptReq {
	/**
	 * 业务ID
	 */
	private String biz_id;
	/**
	 * 是否打印收据 0.不打印 1.打印
	 */
	private int has_receipt;

	public String getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}

	public int getHas_receipt() {
		return has_receipt;
	}

	public void setHas_receipt(int has_receipt) {
		this.has_receipt = has_receipt;
	}

	
}
