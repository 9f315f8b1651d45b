/*
 * Lombok @Data set-meal item. The int flags default to 0, while the prices and cpqflag are boxed
 * and stay null until set.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class EcoOrderOtJSONOrderInfoSetmeal {

    private String dishsno;
    private Double orgprice;
    private Double price;
    private int bgift;
    private int bmemberprice;
    private Double memberprice;
    private int bargainprice;
    private int isWeigh;
    private Boolean cpqflag;
}
