/*
 * Holds a single c2u_id string, written and read through plain bean accessors.
 */
package com.norsavan.member.model;

public class C2uinfoReq {
	private String c2u_id;

	public String getC2u_id() {
		return c2u_id;
	}

	public void setC2u_id(String c2u_id) {
		this.c2u_id = c2u_id;
	}
	
	
}
