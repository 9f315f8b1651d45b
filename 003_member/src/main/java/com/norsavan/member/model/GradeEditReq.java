/*
 * Request to change a cno's grade, carrying the target grid, the sid, the cashier and the channel
 * type, all stored unchecked.
 */
package com.norsavan.member.model;

public class GradeEditReq {
	/**
	 * 会员卡号
	 */
	private String cno;
	/**
	 * 会员等级
	 */
	private int grid;
	/**
	 * 门店ID
	 */
	private String sid;
	/**
	 * 结账人
	 */
	private long cashier_id;
	/**
	 * 操作渠道:1.门店后台 2.结账屏
	 */
	private int type;
	
	public String getCno() {
		return cno;
	}
	public void setCno(String cno) {
		this.cno = cno;
	}
	public int getGrid() {
		return grid;
	}
	public void setGrid(int grid) {
		this.grid = grid;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public long getCashier_id() {
		return cashier_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Pairs with getCashier_id; as a primitive long, cashier_id reads 0 if this is never called.
	 */
	public void setCashier_id(long cashier_id) {
		this.cashier_id = cashier_id;
	} 
	
	
}
