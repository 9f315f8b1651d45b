/*
 * Six-field subset of com.norsavan.bean.SellOffReq with matching types; the two share a simple
 * name, so the import decides which one a class uses.
 */
package com.norsavan.bean.dish_selloff;

import lombok.Data;

@Data
public class SellOffReq {

    private String epno;
    private Integer guqingtype;
    private Integer guqingflag;
    private String guqingMsg;
    private Integer dishesid;
    private String value;
}
