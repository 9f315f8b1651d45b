package com.norsavan.bean;

import lombok.Data;

@Data
public class BillPriceBean {

    private Double consume;
    private Double totalConsume;
    private Double percentChangeSale;
    private Double discountSale;
    private Double priceDiff;
    private double lackamount;
    private Double singleDiscountSale;
    private Double teaPrice;
    private Double servicePrice;
    private Double freeaSale;
    private Double specialSale;
    private Double buyAgainSale;
    private Integer memberconsumecouponflag;
    private Integer memberconsumeacreditflag;
    private String memberconsumecouponprice;
    private String memberconsumeacreditprice;
    private Integer memberconsumecouponoutflag;
    private Integer memberconsumeacreditoutflag;
    private Double packing;
    private Double consumeTotal;
    private int alipayprice;
    private int couponsprice;
    private int membercouponsprice;
    private int papercouponsprice;
    private int otherdiscountprice;
}
