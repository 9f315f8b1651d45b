/*
 * Same two String fields as SalesTotalLiteV61, nested in XHTSalesTransLiteV61.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class XHTSalesTotalLiteV61 {

    private String cashier;
    private String netAmount;
}
