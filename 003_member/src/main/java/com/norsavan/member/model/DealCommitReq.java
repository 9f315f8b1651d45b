/*
 * Confirms a deal by biz_id together with a verify_code; both strings are stored as given and may
 * be null.
 */
package com.norsavan.member.model;

/**
 * 消费确认
 *
 */
public class DealCommitReq {
	/**
	 * 业务Id
	 */
	private String biz_id;
	/**
	 * 校验码
	 */
	private String verify_code;
	
	public String getBiz_id() {
		return biz_id;
	}
	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}
	public String getVerify_code() {
		return verify_code;
	}
	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}
	
	
	
}
