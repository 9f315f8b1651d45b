/*
 * Holds one dish line of a bill-info report: names, staff, count and czcount, prices, practice
 * data and flags. It is the element type of the list in BillInfoReportBean.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BillInfoDishesReportBean {

    private String dishesno;
    private String dishesname;
    /**
     * discount, price, memberprice, practiceamount, pricea and priceb are primitive doubles, so
     * they read 0 when unset, whereas count, czcount and rpjiajiaamount are Doubles that read
     * null.
     */
    private double discount;
    private String waiterepname;
    private String ordertime;
    private String useepname;
    private String equipmentid;
    private Double count;
    private double price;
    private String remark;
    private Double czcount;
    private Double valuationcount;
    private Integer isnoweighing;
    private Integer packageflag;
    private Integer packagezfflag;
    private Integer billdetailedid;
    private Integer packageitemid;
    private double memberprice;
    private double practiceamount;
    private Double rpjiajiaamount;
    private String practicename;
    private String preferentialdishes;
    private String preferentialpractice;
    private Integer rcid;
    private Integer freeflag;
    private Integer fullcutflag;
    private Integer dandiscountflag;
    private Integer changnameflag;
    private Integer dnid;
    private Integer practiceid;
    private String rcname;
    private String dnname;
    private double pricea;
    private double priceb;
    private Integer specialOffer;
    private Integer ismemberflag;
}
