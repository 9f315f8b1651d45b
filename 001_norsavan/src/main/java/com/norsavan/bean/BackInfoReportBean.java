/*
 * Holds one row of the back-info report: bill, dish, table, staff and time fields, with count,
 * price and practice amounts. Lombok supplies the accessors.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BackInfoReportBean {

    private String billid;
    private String billno;
    private Integer isnoweighing;
    private Double czcount;
    /**
     * count is a primitive double and reads 0 when unset, while czcount above is a Double that
     * reads null.
     */
    private double count;
    private Integer datasource;
    private String detailstatustime;
    private Integer dishesid;
    private String dishesname;
    private String dishesnameall;
    private String epname;
    private Integer freeorbackflag;
    private String ordertime;
    private Integer practiceid;
    private String practicename;
    private String pretime;
    private Double price;
    private Integer tableid;
    private String tablename;
    private String tableno;
    private Double totalprice;
    private String waiterepname;
    private String backremark;
    private String backtime;
    private Integer weighdnid;
    private String weighdnname;
    private String dnname;
    private Integer dnid;
    /**
     * notype is a primitive int, so a missing value shows as 0 rather than null.
     */
    private int notype;
    private String fastfoodno;
    private Integer mealmark;
    private String dishesno;
    private Integer detailedid;
    private Integer epid;
    private Double practiceamount;
    private Integer practicetype;
    private String remark;
    private Integer waiterepid;
}
