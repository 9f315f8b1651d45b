/*
 * Lombok @Data request bean for discounting one bill detail line. dicounttype is a primitive int
 * and defaults to 0, while the other fields default to null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DiscountDishesReq {

    private Double discount;
    private Integer billdetailedId;
    private String discountreason;
    private String grantUser;
    private String discountUser;
    private int dicounttype;
    private String fastfoodno;
    private String notype;
}
