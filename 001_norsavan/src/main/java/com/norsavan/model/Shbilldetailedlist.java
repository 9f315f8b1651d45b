package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("shbilldetailedlist")
public class Shbilldetailedlist {

    private String remark;
    private String wholenote;
    private Double receivableprice;
    private Double freeafterprice;
    private Integer isnoweighing;
    private Double count;
    private Double czcount;
    private Integer backflag;
    private String billid;
    private Double fullcutprice;
    private Double appoffersprice;
    private String billno;
    private Integer freeflag;
    private Integer dandiscountflag;
    private Integer buyagainflag;
    private Integer fullcutflag;
    private Integer specialOffer;
    private Integer packageflag;
    private String packageitemid;
    private Double dishesamount;
    private Double pricea;
    private Integer billdetailedid;
    private Double rpjiajiaamount;
    private Double ratedcost;
    private Integer toppingflag;
    private Double tpamount;
    private Integer benefitflag;
    private Double benefitamount;
    private Double freebillamount;
}
