/*
 * Dish line of the no-pay-discount list: the fields of QrPayDishItem plus a totalPrice.
 */
package com.norsavan.bean.meituan;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class QrPayNopayDiscountDishItem {

    private String unit;
    private Integer count;
    /**
     * The field is named dishcode, all lowercase, so Lombok's accessor is getDishcode, unlike
     * getDishCode on QrPayDishItem.
     */
    private String dishcode;
    private String dishName;
    private BigDecimal originalPrice;
    private BigDecimal realPrice;
    private BigDecimal totalPrice;
}
