/*
 * Lombok @Data response that holds a single String, batchId.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class AppendOrderResp {

    private String batchId;
}
