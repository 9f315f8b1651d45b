/*
 * Holds one payment row of a BillReportBean: pmid, pmname, price and paymode.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BillReportPayment {

    private Integer pmid;
    private String pmname;
    private Double price;
    private Integer paymode;
}
