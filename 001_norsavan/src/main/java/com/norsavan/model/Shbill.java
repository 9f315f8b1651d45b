package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Maps the shbill table with every field of Bill plus these extra columns.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("shbill")
public class Shbill extends Bill {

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
    /**
     * Underscored names such as return_amount and omp_billid map to the columns of the same names.
     */
    private Double return_amount;
    private Double bill_amount;
    private Integer iswxorder;
    private String omp_billid;
    private String omp_billno;
}
