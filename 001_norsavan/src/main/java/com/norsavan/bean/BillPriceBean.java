/*
 * Holds the price breakdown figures of a bill, from consume and totals to tea, service, packing
 * and member coupon amounts.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BillPriceBean {

    private Double consume;
    private Double totalConsume;
    private Double percentChangeSale;
    private Double discountSale;
    private Double priceDiff;
    /**
     * lackamount is a primitive double, 0 when unset.
     */
    private double lackamount;
    private Double singleDiscountSale;
    private Double teaPrice;
    private Double servicePrice;
    private Double freeaSale;
    private Double specialSale;
    private Double buyAgainSale;
    private Integer memberconsumecouponflag;
    private Integer memberconsumeacreditflag;
    private Double memberconsumecouponprice;
    private Double memberconsumeacreditprice;
    private Integer memberconsumecouponoutflag;
    private Integer memberconsumeacreditoutflag;
    private Double packing;
    private Double consumeTotal;
    /**
     * These five amounts are primitive doubles, so they read 0 rather than null when unset.
     */
    private double alipayprice;
    private double couponsprice;
    private double membercouponsprice;
    private double papercouponsprice;
    private double otherdiscountprice;
}
