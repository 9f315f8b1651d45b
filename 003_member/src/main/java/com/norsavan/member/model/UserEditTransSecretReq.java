/*
 * Changes a cno's transaction secret, carrying the old value and the new one twice, all as ints.
 */
package com.norsavan.member.model;

public class UserEditTransSecretReq {
	/**
	 * 卡 号
	 */
	private String cno;

	/**
	 * 原交易密码
	 */
	private int orignal_secret;

	/**
	 * 新交易密码
	 */
	private int new_secret;

	/**
	 * 重复新密码
	 */
	private int new_secret_again;

	public String getCno() {
		return cno;
	}

	public void setCno(String cno) {
		this.cno = cno;
	}

	public int getOrignal_secret() {
		return orignal_secret;
	}

	public void setOrignal_secret(int orignal_secret) {
		this.orignal_secret = orignal_secret;
	}

	public int getNew_secret() {
		return new_secret;
	}

	public void setNew_secret(int new_secret) {
		this.new_secret = new_secret;
	}

	public int getNew_secret_again() {
		return new_secret_again;
	}

	/**
	 * Stored separately from new_secret; this class never compares the two, so any match check
	 * happens wherever the request is read.
	 */
	public void setNew_secret_again(int new_secret_again) {
		this.new_secret_again = new_secret_again;
	}
	

}
