package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

/**
 * Maps shbilldetailedmember rows, each a bill line with member, price, discount and gift fields.
 * The class has no declared key.
 */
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
    /**
     * Unlike the string paydate in Shbillbackdetailed, this paydate is a Date, and ctime is a
     * string.
     */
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
    private Integer ognid;
    private Integer tableid;
    private Integer mealmarkid;
    private Integer membertype;
    private Double memberprice;
    private String ctime;
    private String membername;
    private Integer epid;
    private Integer grantepid;
    private String reason;
    private Integer payflag;
    private Integer isback;
    private String givereason;
    private Integer acceptuser;
    private Date freetime;
    private Integer memberid;
    private Double norealprice;
    private Double realprice;
}
