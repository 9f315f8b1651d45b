/*
 * Carries one incoming request: the Meituan method name, its JSON payload and the credentials and
 * base URL that MeiTuanService uses to build and sign the outbound call.
 */
package com.norsavan.tuangou.model;

public class TuanGouReq {
    /**
     * Must be one of the method strings MeiTuanService switches on, such as "mt.consume"; any
     * other value gets code "-1", and null ends as an internal-error map.
     */
    private String method;
    /**
     * JSON object text; each method reads its own keys from it, such as couponcode, date or
     * orderId.
     */
    private String bizContent;
    private int type; // 0 用token授权, 其他用qbToken授权
    /**
     * Base URL that each mt.* path is appended to; sh.* methods ignore it and use the configured
     * quick-pay URL instead.
     */
    private String mTUrl;
    private String token; //平台token
    /**
     * Kept as text but parsed with Integer.parseInt for payment records, so a non-numeric value
     * fails consume, cancel, confirm and refund.
     */
    private String ognid; //组织id
    private String mtDeveloperID;  //美团商户ID
    /**
     * Also the key for the request signature, and mt.payment.query sends it as the appId
     * parameter.
     */
    private String mtSecret; //isv私钥
    private String qbToken;  //dp/qb平台授权token（通道）

    public String getMethod() {
        return method;
    }

    public String getBizContent() {
        return bizContent;
    }

    public int getType() {
        return type;
    }

    public String getMTUrl() {
        return mTUrl;
    }

    public String getToken() {
        return token;
    }

    public String getOgnid() {
        return ognid;
    }

    public String getMtDeveloperID() {
        return mtDeveloperID;
    }

    public String getMtSecret() {
        return mtSecret;
    }
    public String getQbToken() {
        return qbToken;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMTUrl(String mTUrl) {
        this.mTUrl = mTUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOgnid(String ognid) {
        this.ognid = ognid;
    }

    public void setMtDeveloperID(String mtDeveloperID) {
        this.mtDeveloperID = mtDeveloperID;
    }

    public void setMtSecret(String mtSecret) {
        this.mtSecret = mtSecret;
    }

    public void setQbToken(String qbToken) {
        this.qbToken = qbToken;
    }
}
