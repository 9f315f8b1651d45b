/*
 * Holds a discountid and a billid; billid is a string, discountid an Integer.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BillDiscountReq {

    private Integer discountid;
    private String billid;
}
