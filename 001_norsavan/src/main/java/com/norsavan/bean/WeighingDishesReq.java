/*
 * Lombok @Data pair like UpdateWeightReq, but camel-cased, which gives the accessors
 * getBilldetailedId and getCzCount.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class WeighingDishesReq {

    private Integer billdetailedId;
    private Double czCount;
}
