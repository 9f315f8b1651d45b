/*
 * Payment result for one order, with its pay amounts and the deal coupons used.
 */
package com.norsavan.bean.meituan;

import java.math.BigDecimal;
import java.util.List;
import lombok.Data;

@Data
public class QrPayOrderResultNotifyRemoteRequest {

    private String vendorOrderId;
    private Double merchantAmount;
    private BigDecimal payAmount;
    private BigDecimal payActualAmount;
    /**
     * Primitive boolean, so it defaults to false, and Lombok names its getter isUseDealCoupon
     * rather than getUseDealCoupon.
     */
    private boolean useDealCoupon;
    private List<QrPayDealCouponInfo> dealCouponList;
}
