package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("shbilldetailed")
public class Shbilldetailed {

    private String remark;
    private String wholenote;
    private Double receivableprice;
    private Double freeafterprice;
    private Integer isnoweighing;
    private Double count;
    private Double czcount;
    private String billid;
    private Integer backflag;
    private Double fullcutprice;
    private Double appoffersprice;
    private String billno;
    private String bill_num;
    private Integer freeflag;
    private Integer dandiscountflag;
    private Integer buyagainflag;
    private Integer fullcutflag;
    private Integer specialOffer;
    private Double price;
    private Integer packageflag;
    private String packageitemid;
    private Double dishesamount;
    private Double pricea;
    private String billdetailedid;
    private Double rpjiajiaamount;
    private Double ratedcost;
    private Integer benefitflag;
    private Double benefitamount;
    private Double freebillamount;
    private Integer toppingflag;
    private Double tpamount;
    private String involveid;
    private String sourcebillid;
    private Double originalprice;
    private Integer mealmark;
    private Double staffmealprice;
    private String spellfooddetailedid;
}
