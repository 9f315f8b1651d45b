/*
 * Maps one row of the checkoutpreview table: the data shown before checkout. It holds the bill and
 * table ids, staff and member details, discount flags, print counters and many amount fields. The
 * dish list is attached in memory only. Two fields are primitive ints, and they behave differently
 * from the wrapper fields when written.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.norsavan.bean.AlreadyDishesBean;
import java.util.List;
import lombok.Data;

@Data
@TableName("checkoutpreview")
public class CheckOutPreview {

    private String teaname;
    private String servicename;
    private Integer djqflag;
    private Integer zdydjqflag;
    private Integer tgqflag;
    private Integer cpqflag;
    private Integer discountid;
    private String discountname;
    private String tableno;
    private String lowest;
    private Integer member;
    private Integer tables;
    private Integer printflag;
    private Integer printlines;
    /**
     * A primitive int, so it is never null and defaults to 0. MyBatis-Plus therefore always
     * includes it in inserts and updates, where null wrapper fields are skipped by default.
     */
    private int paylines;
    private Integer status;
    private String payinfo;
    private String billmessage;
    private String billid;
    private String billno;
    private Integer useepid;
    private String useepno;
    private String useepname;
    private String useepphone;
    private String useepphoto;
    private Integer senduserid;
    private String senduserno;
    private String sendusername;
    private Double memberprice;
    private String memberno;
    private String membername;
    private String membertype;
    private String memberphone;
    private Integer membertypeid;
    private String packageitemid;
    private Integer dishescount;
    private Integer customPrint;
    private String computerip;
    private Integer menuid;
    private String epno;
    private Integer dstype;
    /**
     * exist = false: the dish list is not a column and must be filled and used apart from the
     * row's SQL.
     */
    @TableField(exist = false)
    private List<AlreadyDishesBean> list;
    private Integer memberpriceflag;
    private Double consume;
    private Double totalconsume;
    private Double changeamount;
    private Double discountamount;
    private Double lackamount;
    private String discountreason;
    private Double discountscheme;
    private Double teaamount;
    private Double serviceamount;
    private Double freeamount;
    private Double specialoffer;
    private Double alipayprice;
    private Double couponsprice;
    private Double membercouponsprice;
    private Double papercouponsprice;
    private Double otherdiscountprice;
    private Double buyagainsale;
    private Integer dningtype;
    private Integer memberconsumecouponflag;
    private Integer memberconsumeacreditflag;
    private Double memberconsumecouponprice;
    private Double memberconsumeacreditprice;
    private Integer memberconsumecouponoutflag;
    private Integer memberconsumeacreditoutflag;
    private Double outstandingamount;
    private Double packing;
    private String datetime;
    private String tablename;
    /**
     * A primitive like paylines, so an unset table id is written as 0 rather than left out.
     */
    private int tableid;
    private String fastfoodno;
}
