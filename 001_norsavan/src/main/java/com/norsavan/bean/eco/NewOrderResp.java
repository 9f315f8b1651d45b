/*
 * Lombok @Data response that holds a single Long, orderId.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class NewOrderResp {

    private Long orderId;
}
