/*
 * Lombok @Data line entry of SalesTransLiteV61; its amounts and quantity are Strings, so any
 * arithmetic needs parsing first.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class SalesItemLiteV61 {

    private String itemCode;
    private String itemOrgId;
    private String itemDiscountLess;
    private String totalDiscountLess;
    private String netAmount;
    private String qty;
}
