/*
 * Lombok @Data request in which waiterepid is a String rather than a number and amount is a Double
 * that may be null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class WithDrawMoneyReq {

    private String waiterepid;
    private String grantepno;
    private Double amount;
    private Integer payshift;
    private Integer wmtype;
    private String computerip;
}
