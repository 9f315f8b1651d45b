/*
 * Lombok @Data summary row in which billCount is a Long and billAmount is a Double.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class UncheckBillSummary {

    private Double billAmount;
    private Long billCount;
    private String paydate;
}
