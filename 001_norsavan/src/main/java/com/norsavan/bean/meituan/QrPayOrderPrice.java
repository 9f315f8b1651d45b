/*
 * Order price summary: totalCost and promotionAmount as BigDecimal, with the individual
 * QrPayPromotion entries in a list.
 */
package com.norsavan.bean.meituan;

import java.math.BigDecimal;
import java.util.List;
import lombok.Data;

@Data
public class QrPayOrderPrice {

    private BigDecimal totalCost;
    private BigDecimal promotionAmount;
    private List<QrPayPromotion> promotionList;
}
