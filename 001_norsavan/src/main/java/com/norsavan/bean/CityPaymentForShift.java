/*
 * Holds one payment method's shift totals: amount, payment counts, serial number and cancel count.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class CityPaymentForShift {

    private Integer pmid;
    private Double amount;
    private String pmname;
    private Integer pmtype;
    private Integer paytype;
    private Integer ismustinput;
    private Integer paycount;
    private String serialno;
    private Integer canclecount;
}
