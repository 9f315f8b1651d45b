/*
 * Same six String fields as SalesItemLiteV61 except itemOrgID, whose capital D gives the accessors
 * getItemOrgID and setItemOrgID.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class XHTSalesItemLiteV61 {

    private String itemCode;
    private String itemOrgID;
    private String itemDiscountLess;
    private String totalDiscountLess;
    private String netAmount;
    private String qty;
}
