/*
 * Carries cno, biz_id, a verify_type and a verify_code for verifying a locked deal; verify_type is
 * a boxed Integer that stays null until setVerify_type is called, and the strings start as null
 * too.
 */
package com.norsavan.member.model;

public class DealLockverifyReq {
	private String cno;
	private String biz_id;
	private Integer verify_type;
	private String verify_code;
	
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
	public Integer getVerify_type() {
		return verify_type;
	}
	public void setVerify_type(Integer verify_type) {
		this.verify_type = verify_type;
	}
	public String getVerify_code() {
		return verify_code;
	}
	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}
	
}
