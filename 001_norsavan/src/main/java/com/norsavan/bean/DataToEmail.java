/*
 * Holds one store's settlement figures: merchant and store codes, sale totals as strings, counts,
 * last bill time and error fields.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DataToEmail {

    private String merchantName;
    private String storeCode;
    private String storeName;
    private String billSale;
    private String detailSale;
    private String billRealsale;
    private String payRealsale;
    private Integer rollbackCount;
    private String lastBillTime;
    private String merchantUuid;
    private String merchantCode;
    private String storeUuid;
    private String settlementDate;
    private Integer billCount;
    private String errorMessage;
    /**
     * isError is an Integer, so it reads null when unset rather than 0.
     */
    private Integer isError;
}
