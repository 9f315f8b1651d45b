/*
 * Lombok @Data holder of mobile payment parameters: biz content, pay type, method and gateway URL,
 * store names, numbers, address and location, and per-provider ids and keys such as the aomi
 * fields, wxsubmchid, alipayuseid and meituanid.
 */
package com.norsavan.mobilepay.model;

import lombok.Data;

@Data
public class MobileParameter {

    private String bizContent;
    private Integer payType;
    private String method;
    private String gatewayUrl;
    private String brandname;
    private String ognname;
    private String ognno;
    private String posNo;
    private String ipAddr;
    private String longitude;
    private String latitude;
    private String aomiStoreId;
    private String aomiAppId;
    private String aomiMerchantId;
    private String aomiPrivateKey;
    private String aomiServerUrl;
    private String aomiLocalServerUrl;
    private String wxsubmchid;
    private String alipayuseid;
    private String meituanid;
}
