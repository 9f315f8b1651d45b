/*
 * Query for a QR-pay order result by shop, order and push action ids.
 */
package com.norsavan.bean.meituan;

import lombok.Data;

@Data
public class QrPayOrderResultRequest {

    private String vendorShopId;
    private String vendorOrderId;
    private Long vendorOrderPushActionId;
}
