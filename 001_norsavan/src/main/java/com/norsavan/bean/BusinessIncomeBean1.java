/*
 * Holds one income row; amount and pricediff are strings, percent a primitive double.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BusinessIncomeBean1 {

    private String project;
    private Integer frequency;
    private String amount;
    private double percent;
    private String pricediff;
    private Integer pmid;
}
