/*
 * One line of a SaulPayOrder: original and actual price, name, dish number, count, memo and
 * calories, plus Integer markers bmemberprice, bargainprice, bsetmeal and bcookmethod, and a
 * nullable Boolean cpqflag.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class SaulPayOrderDetail {

    private Double originalprice;
    private Double price;
    private String itemname;
    private String dishsno;
    private Double itemcount;
    private String itemmemo;
    private Integer bmemberprice;
    private Integer bargainprice;
    private String calories;
    private Integer bsetmeal;
    private Boolean cpqflag;
    private Integer bcookmethod;
}
