/*
 * Query request carrying an encrypted coupon code and shop_id, with channelId preset to the same
 * value as the cancel request.
 */
package com.norsavan.member.model;

public class TikTokQueryReq {
	//加密券码
	private String encrypted_code;
	
	//门店ID
	private String shop_id;

	//抖音:6
	private String channelId="6";

	public String getEncrypted_code() {
		return encrypted_code;
	}

	public void setEncrypted_code(String encrypted_code) {
		this.encrypted_code = encrypted_code;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * Any string, null included, overwrites the preset.
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	
	

}
