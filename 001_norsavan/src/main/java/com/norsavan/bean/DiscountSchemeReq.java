/*
 * Lombok @Data request bean of four strings, all null until set.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DiscountSchemeReq {

    private String epno;
    private String guestflag;
    private String guestno;
    private String tableno;
}
