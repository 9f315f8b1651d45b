/*
 * Lombok @Data request of two String fields, a String billno and two Integer values.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class TakeOutFoodBillPrintReq {

    private String orderid;
    private String computerip;
    private Integer type;
    private String billno;
    private Integer printlinesFlag;
}
