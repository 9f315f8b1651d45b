/*
 * Carries only the biz_id used to look up a charge's detail.
 */
package com.norsavan.member.model;

public class ChargeDetailByBzidReq {
	private String biz_id;

	public String getBiz_id() {
		return biz_id;
	}

	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}
	
	
}
