/*
 * Lombok @Data request of four String fields and five Integer fields, all of which may be null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class TakeOutFoodReq {

    private String outorderid;
    private String orderid;
    private Integer atype;
    private Integer autobackpart;
    private Integer payType;
    private Integer orderSource;
    private Integer orderStatus;
    private String paydate;
    private String refundId;
}
