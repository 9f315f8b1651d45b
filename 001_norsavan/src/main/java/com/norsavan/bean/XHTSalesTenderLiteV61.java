/*
 * Same four String fields as SalesTenderLiteV61, nested as an array in XHTSalesTransLiteV61.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class XHTSalesTenderLiteV61 {

    private String baseCurrencyCode;
    private String tenderCode;
    private String payAmount;
    private String baseAmount;
}
