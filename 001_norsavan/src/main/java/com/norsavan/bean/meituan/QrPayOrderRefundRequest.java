/*
 * Refund request naming the shop, order and push action, with a Long vendorRefundId and a reason.
 */
package com.norsavan.bean.meituan;

import lombok.Data;

@Data
public class QrPayOrderRefundRequest {

    private String refundReason;
    private String vendorShopId;
    private Long vendorRefundId;
    private String vendorOrderId;
    private Long vendorOrderPushActionId;
}
