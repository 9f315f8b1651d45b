/*
 * Holds bill query fields as strings, except uploadtoweb and consume, which are primitives reading
 * 0 when unset.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BillQueryBean {

    private int uploadtoweb;
    private String paydate;
    private String uuid;
    private String paytime;
    private String billno;
    private String isrecover;
    private String paylines;
    private String billid;
    private double consume;
}
