/*
 * Lombok @Data mobile payment settings for a point of sale. It holds per-channel gateway, enable
 * and channel ints, account and merchant identifiers, descriptions and connection values. The int
 * fields default to 0 and the strings default to null when not set.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class MobilePaymentForPos {

    private String aomistoreid;
    private int alipaymentgateway;
    private int isalipay;
    private int wxpaymentgateway;
    private int iswechat;
    private int isopenaomi;
    private int alipaymentchannel;
    private int paymentchannel;
    private String wxsubmchid1;
    private String alipayuseid1;
    private String meituanid1;
    private String alidescription;
    private String alistoreid;
    private int otherpaymentgateway;
    private int isotherpay;
    private String alipaymentaccount1;
    private String alipaymentaccount;
    private String wxpaymentaccount1;
    private String wxpaymentaccount;
    private String wxdescription;
    private String centreurl;
    private String appid;
    private String secretkey;
}
