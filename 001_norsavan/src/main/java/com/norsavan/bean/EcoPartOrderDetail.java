/*
 * Lombok @Data refunded line with original price, partial count and refund price per dish.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class EcoPartOrderDetail {

    private String itemname;
    private String dishsno;
    private String properties;
    private Double originalprice;
    private Double partcount;
    private Double refundprice;
}
