/*
 * Lombok @Data payment line of a bill. It holds the payment method, amount and change, member and
 * coupon details, serial numbers, the gzcompany, gzcustom and gzphone fields, and remarks.
 * changeamount starts at 0.0 and gratuity is a primitive int that defaults to 0, while every other
 * field is null until set. invoiceprice is an Integer, unlike the Double amounts around it.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class PaymentListReq {

    private Integer pmid;
    private Integer pmtype;
    private Integer buluflag;
    private Double price;
    private Integer storedpay;
    private String memberno;
    private String membername;
    private String membergrade;
    private String serialno;
    private Double changeamount = 0.0;
    private Integer storedsalepay;
    private Integer freepay;
    private Integer passages;
    private String pmname;
    private Integer membertypeid;
    private String paysubchannel;
    private String memberphone;
    private String checktime;
    private String couponId;
    private String couponName;
    private Integer checksource;
    private Double originalamount;
    private Integer serialid;
    private String gzcompany;
    private String gzcustom;
    private String gzphone;
    private Double couponAmount;
    private String dporderid;
    private String billid;
    private Integer ognid;
    private Integer invoiceprice;
    private Integer fanjieflag;
    private String tcid;
    private Integer pmnum;
    private int gratuity;
    private String payremark;
}
