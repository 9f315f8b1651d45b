/*
 * Holds a discount's dsid, dsname and discountamount, all boxed.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BillDiscountBean {

    private Integer dsid;
    private String dsname;
    private Double discountamount;
}
