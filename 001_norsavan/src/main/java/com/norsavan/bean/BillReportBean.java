/*
 * Holds one bill's report figures with its payment breakdown and invoice fields.
 */
package com.norsavan.bean;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;

@Data
public class BillReportBean {

    /**
     * packing and pricediff are primitive doubles defaulting to 0.
     */
    private double packing;
    private List<Integer> pmlist;
    private String billno;
    private String tableno;
    private String tablename;
    private Double price;
    private double pricediff;
    private Double freeamount;
    private Double discountamount;
    private Double changeamount;
    private Double noconsume;
    private Double consume;
    private Double excellent;
    /**
     * Starts as an empty ArrayList, so rows can be added without a null check, unlike pmlist which
     * is null until set.
     */
    private List<BillReportPayment> paymentList = new ArrayList<>();
    private String invoiceheader;
    private Integer invoiceflag;
    private String grantinvoice;
    private String nsrsbh;
    private Double consumeamount;
    private Double totalcollection;
    private Integer notype;
    private String fastfoodno;
}
