/*
 * Lombok @Data header nested in SalesTransLiteV61; all five fields, the dates included, are
 * Strings.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class TransHeaderV61 {

    private String txDate;
    private String ledgerDatetime;
    private String storeCode;
    private String tillId;
    private String docNo;
}
