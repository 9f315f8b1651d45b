/*
 * Looks up a member account by cno and shop_id; isOpenid starts at 0, and any int set later is
 * kept unchecked.
 */
package com.norsavan.member.model;

/**
 * 会员信息
 *
 */
public class UserAccountReq {
	/**
	 * 会员卡号
	 */
	private String cno;
	
	/**
	 * 门店
	 */
	private String shop_id;
	
	/**
	 * 是否返回openid:0-否，1-是
	 */
	private int isOpenid=0;

	public int getIsOpenid() {
		return isOpenid;
	}

	public void setIsOpenid(int isOpenid) {
		this.isOpenid = isOpenid;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getCno() {
		return cno;
	}

	public void setCno(String cno) {
		this.cno = cno;
	}
	
	
}
