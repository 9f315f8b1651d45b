/*
 * Lombok @Data envelope that nests one header, one total and arrays of item and tender entries
 * beside three String fields.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class SalesTransLiteV61 {

    private String apiKey;
    private String docKey;
    private TransHeaderV61 transHeader;
    private SalesTotalLiteV61 salesTotal;
    private SalesItemLiteV61[] salesItem;
    private SalesTenderLiteV61[] salesTender;
    private String signature;
}
