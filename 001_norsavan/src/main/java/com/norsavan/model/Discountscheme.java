/*
 * Maps one row of the discountscheme table: a named discount with coupon flags, type codes, a
 * Double discount value, validity and date settings, and a mutualpmid string.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("discountscheme")
public class Discountscheme {

    /**
     * AUTO: dsid is assigned by the database and written back after insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer dsid;
    private String dsname;
    private Integer djqflag;
    private Integer zdydjqflag;
    private Integer tgqflag;
    private Integer cpqflag;
    private Integer grade;
    private Integer dstype;
    private Integer discounttype;
    private Double alldiscount;
    private Integer memberflag;
    private Integer validityperiodflag;
    private String validityperiod;
    /**
     * applytimes, validityperiod and dsdate are plain Strings, so any format in them is left to
     * callers.
     */
    private String applytimes;
    private Integer dsdatetype;
    private String dsdate;
    private Integer dnflag;
    private Integer usememberflag;
    private Integer usediscounttypeflag;
    private Integer usebenefitflag;
    /**
     * mutualpmid is a String, unlike the Integer pmid fields elsewhere, so it is stored as text.
     */
    private String mutualpmid;
}
