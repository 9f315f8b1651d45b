/*
 * Lombok @Data bean that holds shift totals and per-payment figures in one flat class. It mixes
 * Double and Integer fields, which start null, with primitive double and int fields, which start
 * at zero. Code reading a Double field must check for null before unboxing, while a double field
 * cannot tell an unset value from 0.0.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class ShiftPriceBean {

    private Double turnover;
    private Double received;
    private Integer billcount;
    private Double billAverage;
    private Integer member;
    private Double memberAverage;
    private Double billReceivedAverage;
    private Double memberReceivedAverage;
    private Integer counterCount;
    private Integer pmid;
    private double amount;
    private Integer payCount;
    private Integer storedpay;
    private String pmname;
    private Integer pmtype;
    private Integer paytype;
    private int wmtype;
    private Double wmAmount;
    private Integer wmCount;
    private double totalPricea;
    private String rcname1;
    private String rcname;
    private double rpjiajiaamount;
    private double specialoffer;
    private double freeAmount;
    private double danDiscountAmount;
    private double priceDiff;
    private double discountAmount1;
    private double discountAmount2;
    private double changeAmount;
    private double freepay;
    private Double totalDiscount;
    private Double shishoupercent;
    private double storedsalepay;
    private double buyagainamount;
    private Integer iscitypayment;
}
