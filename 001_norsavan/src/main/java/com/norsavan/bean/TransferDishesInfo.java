/*
 * Lombok @Data entry of TransferDishesReq: one String value and two Double quantities.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class TransferDishesInfo {

    private String billdetailedid;
    private Double count;
    private Double czcount;
}
