/*
 * Push reply holding only the qrcode string for the order.
 */
package com.norsavan.bean.meituan;

import lombok.Data;

@Data
public class QrPayOrderPushResponse {

    private String qrcode;
}
