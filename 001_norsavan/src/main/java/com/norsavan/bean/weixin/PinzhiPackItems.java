/*
 * One item inside the packitems list of a PinzhiBillDetailed: dish ids, price and pricea, count,
 * remark, packagezfflag, practice with its amount, rpjiajiaamount and rcid.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class PinzhiPackItems {

    private Integer dishesid;
    private Integer menuid;
    private Integer dnid;
    private Double price;
    private Double pricea;
    private Double count;
    private String remark;
    private Integer packagezfflag;
    private Integer practiceid;
    private Double practiceamount;
    private Double rpjiajiaamount;
    private Integer rcid;
}
