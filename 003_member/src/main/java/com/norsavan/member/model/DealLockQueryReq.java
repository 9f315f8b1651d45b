/*
 * Queries a deal lock by cno and biz_id, both plain strings stored without checks.
 */
package com.norsavan.member.model;

public class DealLockQueryReq {
	private String cno;
	private String biz_id;
	
	public String getCno() {
		return cno;
	}
	public void setCno(String cno) {
		this.cno = cno;
	}
	public String getBiz_id() {
		return biz_id;
	}
	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}
	
	
}
