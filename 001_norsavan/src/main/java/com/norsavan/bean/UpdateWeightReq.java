/*
 * Lombok @Data pair like WeighingDishesReq, but with all-lowercase names, which give the accessors
 * getBilldetailedid and getCzcount.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class UpdateWeightReq {

    private Integer billdetailedid;
    private Double czcount;
}
