/*
 * Holds one pay row of a CounterBill: pmid, frequency, pmname, pmtype and checktime.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class CounterBillPay {

    private Integer pmid;
    private Integer frequency;
    private String pmname;
    private Integer pmtype;
    private String checktime;
}
