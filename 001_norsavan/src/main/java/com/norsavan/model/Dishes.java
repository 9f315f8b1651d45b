/*
 * Maps one row of the dishes table: a dish's number, names, flags, picture url, commission values
 * and packing amount, under an auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dishes")
public class Dishes {

    private Integer isstatisticspepoledishes;
    /**
     * AUTO: dishesid is assigned by the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer dishesid;
    private Integer lengthtime;
    private Integer rcid;
    private String dishesno;
    private String mnemonic;
    private String dishesname;
    /**
     * The flag fields are Integer wrappers, so each can be null as well as a number.
     */
    private Integer packflag;
    private Integer changnameflag;
    private Integer isnoweighing;
    private Integer mealmarkflag;
    private String picurl;
    private Integer changpriceflag;
    /**
     * The four commissions and packing are Double wrappers and may be null, so check them before
     * arithmetic.
     */
    private Double cookcommission;
    private Double takeawaycommission;
    private Double deliverycommission;
    private Double ordercommission;
    private Integer isnotakeaway;
    private Integer isnominimum;
    private Double packing;
    private Integer isnoproportionservice;
}
