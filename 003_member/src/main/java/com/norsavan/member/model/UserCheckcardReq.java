/*
 * Carries phone, acno, sid and mode as plain strings for a card check; every field is null until
 * set, and none is validated or parsed here.
 */
package com.norsavan.member.model;

public class UserCheckcardReq {
	private String phone;
	private String acno;
	private String sid;
	private String mode;
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAcno() {
		return acno;
	}
	public void setAcno(String acno) {
		this.acno = acno;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	
	
}
