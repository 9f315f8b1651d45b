/*
 * Lombok @Data row of bill-level detail for a sales report; freeprice and discountprice are
 * primitive doubles that default to 0.0, while the other amounts are Double and may be null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class SaleReportInfoBean {

    private String billid;
    private Integer tableid;
    private String dishesname;
    private String practicename;
    private Double practiceamount;
    private Double count;
    private String dnname;
    private Double price;
    private Integer isnoweighing;
    private Double czcount;
    private Double totalprice;
    private double freeprice;
    private double discountprice;
    private String sendtime;
    private String backtime;
}
