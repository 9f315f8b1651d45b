/*
 * One promotion applied to an order: its name and its BigDecimal value.
 */
package com.norsavan.bean.meituan;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class QrPayPromotion {

    private String promotionName;
    private BigDecimal promotionValue;
}
