/*
 * Order pushed for QR payment: shop, order and push action ids, table number and people count, a
 * Long timestamp, the actual amount as BigDecimal, the dish lines, the no-pay-discount dish lines
 * and a QrPayOrderPrice summary.
 */
package com.norsavan.bean.meituan;

import java.math.BigDecimal;
import java.util.List;
import lombok.Data;

@Data
public class QrPayOrderPushRequest {

    private BigDecimal actualAmount;
    private String tableNo;
    private Integer peopleCount;
    private String vendorOrderId;
    private Long vendorOrderPushActionId;
    private Long timestamp;
    private String vendorShopId;
    private List<QrPayDishItem> dishItemList;
    private List<QrPayNopayDiscountDishItem> noPayDiscountDishItemList;
    private QrPayOrderPrice orderPrice;
}
