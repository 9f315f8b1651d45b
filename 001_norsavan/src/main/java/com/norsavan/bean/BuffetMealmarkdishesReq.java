/*
 * Holds buffet meal-mark fields; operationstatus, crowid, specialoffer and num are ints reading 0
 * when unset.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BuffetMealmarkdishesReq {

    private String tableno;
    private String epno;
    private String grantepno;
    private int operationstatus;
    private Double olddiscount;
    private int crowid;
    private int specialoffer;
    private int num;
    private String reason;
    private Double discount;
}
