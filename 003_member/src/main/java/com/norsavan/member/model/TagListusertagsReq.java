/*
 * Asks for a member's tags by cno and category; category is an int, so leaving it unset sends 0.
 */
package com.norsavan.member.model;

/**
 * 会员标签列表
 *
 */
public class TagListusertagsReq {
	/**
	 * 会员卡号或手机号
	 */
	private String cno;
	/**
	 * 标签类型
	 */
	private int category;
	public String getCno() {
		return cno;
	}
	public void setCno(String cno) {
		this.cno = cno;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	
	
}
