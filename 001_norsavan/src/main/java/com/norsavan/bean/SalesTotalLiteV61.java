/*
 * Lombok @Data total of SalesTransLiteV61: two Strings, one of them the net amount.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class SalesTotalLiteV61 {

    private String cashier;
    private String netAmount;
}
