/*
 * Pairs an order's WeixOrderInfo with its SaulPayCheck payment data under one identify.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixOrder {

    private String identify;
    private WeixOrderInfo order_info;
    private SaulPayCheck pay_info;
}
