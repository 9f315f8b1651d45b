/*
 * One bill line of an order: dish ids, menu and dnid, price, pricea and memberprice, practice with
 * its amount, rcid, freeflag and specialoffer, count, remark, and for a package line its
 * PinzhiPackItems children. couponCount and mjCount are primitive ints that default to 0; the
 * other numbers stay null when unset.
 */
package com.norsavan.bean.weixin;

import java.util.List;
import lombok.Data;

@Data
public class PinzhiBillDetailed {

    private String deviceno;
    private String remark;
    private Integer packageflag;
    private int couponCount;
    private Integer dishesid;
    private String dishesno;
    private Integer menuid;
    private Integer dnid;
    private Double price;
    private Double pricea;
    private Double memberprice;
    private Integer practiceid;
    private Double practiceamount;
    private Integer rcid;
    private Integer freeflag;
    private Integer specialoffer;
    private int mjCount;
    private Double count;
    private List<PinzhiPackItems> packitems;
}
