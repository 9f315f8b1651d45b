/*
 * Lombok @Data row for a sales report that mixes wrapper ids and counts, which can be null, with
 * primitive price, avgprice and flag fields, which default to 0.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class SaleReportBean {

    private String dishesname;
    private Integer dishesid;
    private String practicename;
    private Integer practiceid;
    private String dnname;
    private Integer dnid;
    private String rcname;
    private Integer rcid;
    private String fatherrcname;
    private Integer fatherrcid;
    private int mealmark;
    private Integer membertype;
    private Integer count;
    private double price;
    private int isnoweighing;
    private Integer czcount;
    private int practicetype;
    private double avgprice;
}
