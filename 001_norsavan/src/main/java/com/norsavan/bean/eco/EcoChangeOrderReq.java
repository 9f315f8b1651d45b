/*
 * Lombok @Data request in which oid is a Long, while AppendOrderReq and GetOrderDetailResp hold
 * oid as a String.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class EcoChangeOrderReq {

    private Long oid;
    private Integer quotaservice;
    private Integer teaservice;
    private Integer total_price;
    private Integer customer_price;
    private String outorderid;
    private Integer people;
    private String change_outorderid;
}
