/*
 * Cancel request for a QR-pay order, naming the shop, order and push action ids along with a
 * reason.
 */
package com.norsavan.bean.meituan;

import lombok.Data;

@Data
public class QrPayOrderCancelRequest {

    private String vendorShopId;
    private String vendorOrderId;
    private String cancelReason;
    private Long vendorOrderPushActionId;
}
