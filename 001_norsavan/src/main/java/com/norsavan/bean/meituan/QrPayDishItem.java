/*
 * One dish line pushed for QR payment: count, dish code, name and unit, and real and original
 * prices as BigDecimal.
 */
package com.norsavan.bean.meituan;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class QrPayDishItem {

    private Integer count;
    private String dishCode;
    private String dishName;
    private String unit;
    private BigDecimal realPrice;
    private BigDecimal originalPrice;
}
