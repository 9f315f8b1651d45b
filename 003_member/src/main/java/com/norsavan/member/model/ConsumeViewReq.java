/*
 * Holds the deal_id that picks which consume record to view.
 */
package com.norsavan.member.model;

public class ConsumeViewReq {
	private String deal_id;

	public String getDeal_id() {
		return deal_id;
	}

	public void setDeal_id(String deal_id) {
		this.deal_id = deal_id;
	}
	
}
