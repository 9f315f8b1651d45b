/*
 * Cancel outcome, reported as an Integer bizCode and a bizMsg text.
 */
package com.norsavan.bean.meituan;

import lombok.Data;

@Data
public class QrPayOrderCancelResponse {

    private Integer bizCode;
    private String bizMsg;
}
