/*
 * Holds the bill-level figures of a bill-info report: table, member and timing data, fees and
 * discounts, invoice and payer data, totals and QR strings. Its dish lines sit in list and its
 * payments in billpays. Lombok supplies the accessors.
 */
package com.norsavan.bean;

import com.norsavan.model.Billpay;
import java.util.List;
import lombok.Data;

@Data
public class BillInfoReportBean {

    private Double favorableamount;
    private Double unfavorableamount;
    private String tableno;
    private String tablename;
    private Integer tables;
    private Integer member;
    private String opentabletime;
    private Double teaamount;
    private Double service;
    private Double servicecount;
    private Double freeamount;
    private Double alipayprice;
    private Double couponsprice;
    private Double membercouponsprice;
    private Double papercouponsprice;
    private Double otherdiscountprice;
    /**
     * packing is a primitive double and reads 0 when unset; most other amounts are Doubles that
     * read null, so unboxing an unset one throws NullPointerException.
     */
    private double packing;
    private Double buyagainamount;
    private String discountName;
    /**
     * pricediff is also a primitive double, defaulting to 0.
     */
    private double pricediff;
    private Double discountamount;
    private Double specialoffer;
    private Double changeamount;
    private Double invoice;
    private Integer printflag;
    private String memberno;
    private String membername;
    private String memberlevel;
    private String lowest;
    private Double dandiscountamount;
    private Double consume;
    private String teaname;
    private String servicename;
    /**
     * Dish lines of this bill, null until set.
     */
    private List<BillInfoDishesReportBean> list;
    private Double dishescount;
    private String invoiceheader;
    private String grantinvoice;
    private String nsrsbh;
    private Integer source;
    private Integer notype;
    private String billno;
    private Integer dsid;
    private Integer dstype;
    private String qrcode;
    private String useepname;
    private String paytime;
    private Integer paylines;
    private Double noconsume;
    private String payuser;
    private String payuserno;
    private Double totalconsume;
    private Double cash;
    private List<Billpay> billpays;
    private String checkoutqr;
    private String dsname;
    private String posdishesdata;
}
