/*
 * One deal coupon used in payment: a Double amount, a BigDecimal buy price and a list of dish
 * codes.
 */
package com.norsavan.bean.meituan;

import java.math.BigDecimal;
import java.util.List;
import lombok.Data;

@Data
public class QrPayDealCouponInfo {

    private Double couponAmount;
    private BigDecimal couponBuyPrice;
    private List<String> dishCodeList;
}
