/*
 * Maps a menucrowdprice row for a dishesid and crowdid; Mealmarkdishes.crowdlist holds lists of
 * these. Prices and discount are Doubles, the flags are Integers, and there is no key field.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("menucrowdprice")
public class Menucrowdprice {

    private Integer specialoffer;
    private Integer crowdid;
    private Integer dishesid;
    private Double specialprice;
    private String peoplename;
    private Integer count;
    private Double memberprice;
    private Double price;
    private Integer payflag;
    private Integer isback;
    private Integer freeflag;
    private Integer dandiscountflag;
    private Integer memberspecialoffer;
    private Double discount;
}
