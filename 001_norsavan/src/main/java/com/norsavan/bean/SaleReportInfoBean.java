package com.norsavan.bean;

import lombok.Data;

@Data
public class SaleReportInfoBean {

    private String billid;
    private Integer tableid;
    private String dishesname;
    private String practicename;
    private String practiceamount;
    private Integer count;
    private String dnname;
    private Double price;
    private Integer isnoweighing;
    private Double czcount;
    private String totalprice;
    private Integer freeprice;
    private Integer discountprice;
    private String sendtime;
    private String backtime;
}
