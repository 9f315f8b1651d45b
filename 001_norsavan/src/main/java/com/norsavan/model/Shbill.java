package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("shbill")
public class Shbill {

    private Integer isnoopentable;
    private Double ratedcostamount;
    private String billtypes;
    private Integer specialoffercount;
    private Integer dandiscount;
    private Integer freecount;
    private Integer buyagaincount;
    private Integer ismemberbill;
    private String calendate;
    private Integer billbackflag;
    private Integer haschangenameflag;
    private Integer billfreeflag;
    private Integer businesstype;
    private Double return_amount;
    private Double bill_amount;
    private Integer iswxorder;
    private String omp_billid;
    private String omp_billno;
    private String billid;
    private String fatherbillid;
    private Integer dstype;
    private Double discountamount;
    private Integer tableid;
}
