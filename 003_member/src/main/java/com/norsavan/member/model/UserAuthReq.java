/*
 * Holds a single wl_token string for the member auth call.
 */
package com.norsavan.member.model;

/**
 * 会员认证
 *
 */
public class UserAuthReq {
	
	private String wl_token;

	public String getWl_token() {
		return wl_token;
	}

	public void setWl_token(String wl_token) {
		this.wl_token = wl_token;
	}

	
}
