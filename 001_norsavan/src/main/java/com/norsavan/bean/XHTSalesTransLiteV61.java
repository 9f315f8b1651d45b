/*
 * Mirrors SalesTransLiteV61 but nests only the XHT header, total, item and tender beans, so a bean
 * from one family cannot be set into the other.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class XHTSalesTransLiteV61 {

    private String apiKey;
    private String docKey;
    private XHTTransHeaderV61 transHeader;
    private XHTSalesTotalLiteV61 salesTotal;
    private XHTSalesItemLiteV61[] salesItem;
    private XHTSalesTenderLiteV61[] salesTender;
    private String signature;
}
