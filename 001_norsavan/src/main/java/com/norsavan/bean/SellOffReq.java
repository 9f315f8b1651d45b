/*
 * Lombok @Data request whose fields include all six fields of dish_selloff.SellOffReq with the
 * same types, so each import must pick the intended package. It adds a dnids list, a Long and a
 * java.util.Date.
 */
package com.norsavan.bean;

import java.util.Date;
import java.util.List;
import lombok.Data;

@Data
public class SellOffReq {

    private String value;
    private Integer guqingflag;
    private String value2;
    private String epno;
    private String kdsGuqingID;
    private Integer guqingtype;
    private String dishesno;
    private Integer dishesid;
    private List<Integer> dnids;
    private Long guqingno;
    private String guqingMsg;
    private Date createdate;
    private Integer dnid;
}
