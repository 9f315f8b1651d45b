/*
 * Holds a dishesno and a price; CheckOutReq carries these in couponsused.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class CpqBean {

    private String dishesno;
    private Double price;
}
