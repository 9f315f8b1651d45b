/*
 * Lombok @Data pair of a pmid and a Double chackamount.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class PaymentReq {

    private Integer pmid;
    private Double chackamount;
}
