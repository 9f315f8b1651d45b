/*
 * One coupon: an int type that defaults to 0, enable_amount, dishesno and price.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixCoupons {

    private int type;
    private Double enable_amount;
    private String dishesno;
    private Double price;
}
