/*
 * Lombok @Data request for a bill id, with a remark and a Double invoice value.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DrawBillReq {

    private String billid;
    private String computerip;
    private String epno;
    private String remark;
    private Double invoice;
}
