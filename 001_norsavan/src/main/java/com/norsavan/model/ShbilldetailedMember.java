package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("shbilldetailedmember")
public class ShbilldetailedMember {

    private Integer dnid;
    private Integer rcid;
    private String dishesname;
    private Date sendtime;
    private Double pricea;
    private Integer membernum;
    private String billid;
    private Date paydate;
    private Double discount;
    private Double price;
    private Double fullcutprice;
    private Integer freeflag;
    private Integer dandiscountflag;
    private Integer fullcutflag;
    private Integer specialoffer;
    private Integer memberspecialoffer;
    private Integer benefitflag;
    private Double benefitamount;
    private Double freebillamount;
    private String billdetailedid;
    private String uuid;
}
