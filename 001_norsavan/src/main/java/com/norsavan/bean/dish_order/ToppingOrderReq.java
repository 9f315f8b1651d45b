/*
 * Lombok @Data request in which addprice is a primitive double that defaults to 0.0, while the
 * other fields are wrappers that may be null.
 */
package com.norsavan.bean.dish_order;

import lombok.Data;

@Data
public class ToppingOrderReq {

    private Double discount;
    private Integer isfree;
    private Integer count;
    private Integer tpid;
    private double addprice;
}
