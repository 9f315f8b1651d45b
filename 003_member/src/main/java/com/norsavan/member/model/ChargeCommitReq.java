/*
 * Request to confirm a charge by biz_id; is_diy is a plain int that reads 0 when unset, and
 * nothing here limits it to 0 or 1.
 */
package com.norsavan.member.model;

/**
 * 充值确认
 *
 */
public class ChargeCommitReq {
	/**
	 * 充值业务id
	 */
	private String biz_id;
	
	/**
	 * 自定义充值是否赠送礼券兑换成储值:0.否 1.是
	 */
	private int is_diy;

	public String getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}

	public int getIs_diy() {
		return is_diy;
	}

	public void setIs_diy(int is_diy) {
		this.is_diy = is_diy;
	}

	
}
