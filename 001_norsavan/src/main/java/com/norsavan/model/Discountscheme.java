package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("discountscheme")
public class Discountscheme {

    private Integer dsid;
    private String dsname;
    private Integer djqflag;
    private Integer zdydjqflag;
    private Integer tgqflag;
    private Integer cpqflag;
    private Integer grade;
    private Integer dstype;
    private String discounttype;
    private Double alldiscount;
    private Integer memberflag;
    private Integer validityperiodflag;
    private String validityperiod;
    private String applytimes;
    private Integer dsdatetype;
    private String dsdate;
    private String dnflag;
    private String usememberflag;
    private String usediscounttypeflag;
    private String usebenefitflag;
}
