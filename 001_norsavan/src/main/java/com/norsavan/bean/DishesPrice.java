/*
 * Lombok @Data price row keyed by dnid, holding prices, commissions, packing, cost and Integer
 * flags. Every field is boxed, so unset ones are null rather than 0.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DishesPrice {

    private Integer guqingflag;
    private Double cookcommission;
    private Double deliverycommission;
    private Double price;
    private Double pricea;
    private Integer dnid;
    private String dnname;
    private Double memberprice;
    private Double ordercommission;
    private Double radecost;
    private Double takeawaycommission;
    private Integer recccid;
    private Double packing;
    private Integer limitnum;
    private Integer specialOffer;
}
