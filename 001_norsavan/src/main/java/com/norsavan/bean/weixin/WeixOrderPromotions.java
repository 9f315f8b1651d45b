/*
 * Holds one promotion's discount amount for an order, as a Double.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixOrderPromotions {

    private Double promotion_discount_amount;
}
