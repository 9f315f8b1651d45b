package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class BillReportBean {

    private Integer packing;
    private List<Integer> pmlist;
    private String billno;
    private String tableno;
    private String tablename;
    private Double price;
    private Integer pricediff;
    private Double freeamount;
    private String discountamount;
    private String changeamount;
    private Double noconsume;
    private String consume;
    private Double excellent;
    private List<BillReportPayment> paymentList;
    private String invoiceheader;
    private Integer invoiceflag;
    private String grantinvoice;
    private String nsrsbh;
    private String consumeamount;
    private Double totalcollection;
    private Integer notype;
    private String fastfoodno;
}
