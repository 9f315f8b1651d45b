/*
 * Holds the charge_id that picks which charge record to view.
 */
package com.norsavan.member.model;

public class ChargeViewReq {
	private String charge_id;

	public String getCharge_id() {
		return charge_id;
	}

	public void setCharge_id(String charge_id) {
		this.charge_id = charge_id;
	}
	
}
