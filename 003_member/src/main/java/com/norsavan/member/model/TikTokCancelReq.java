/*
 * Cancel request for a verified coupon, naming the verify_id, shop and certificate_id, with
 * channelId preset so callers need not set it.
 */
package com.norsavan.member.model;

public class TikTokCancelReq {
	
	//券验证ID
	private String verify_id;
	
	//门店ID
	private String shop_id;

	//券号
	private String certificate_id;
	
	//抖音:6
	private String channelId="6";

	public String getVerify_id() {
		return verify_id;
	}

	public void setVerify_id(String verify_id) {
		this.verify_id = verify_id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getCertificate_id() {
		return certificate_id;
	}

	public void setCertificate_id(String certificate_id) {
		this.certificate_id = certificate_id;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * Replaces the preset "6"; passing null leaves channelId null, since nothing here restores the
	 * default.
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	

}
