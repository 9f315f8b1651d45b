/*
 * Holds the filters for the back-info report, mostly as strings; committype is a primitive int and
 * reads 0 when unset.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BackInfoReportReq {

    private int committype;
    private Integer billtype;
    private Integer type;
    private String shifts;
    private String dishesid;
    private String starttime;
    private String endtime;
    private String dishesname;
    private String mnemonic;
    private String backremark;
    private String epno;
    private String isweight;
    private String computerip;
    private String printerepno;
}
