/*
 * Maps one row of the billpay table: a single payment against a bill, with amounts, the payment
 * method, member, coupon and flag fields. Its key is a string the caller supplies. Three fields
 * start with defaults, so a newly built object writes zeros for them where other unset fields stay
 * null. By default MyBatis-Plus leaves null fields out of inserts and updates, so those columns
 * then keep their database defaults.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("billpay")
public class Billpay {

    /**
     * Defaults to 0, so an insert always writes this column unless it is set to null explicitly.
     */
    private Integer passages = 0;
    /**
     * IdType.INPUT: billpayid is a string the caller must fill before insert; nothing generates
     * it.
     */
    @TableId(type = IdType.INPUT)
    private String billpayid;
    private String billid;
    private Double amount;
    private Double sourceamount;
    private Integer pmid;
    private String memberno;
    private String membername;
    private String membertype;
    private String memberphone;
    private String serialno;
    private String remark;
    private Integer paymode;
    private Double shishoupercent;
    private String paydate;
    /**
     * paydate is kept as a String while paytime is a Date, so the two are written and compared
     * differently.
     */
    private Date paytime;
    private Integer payshift;
    /**
     * Defaults to 0.0, so a payment with no change still writes a zero instead of omitting the
     * column.
     */
    private Double changeamount = 0.0;
    private Integer pmtype;
    private Integer isnochangeflag;
    private Integer isnoCashboxflag;
    private Integer isnointegralflag;
    private Integer isnoshishouflag;
    private Integer storedpay;
    private Integer storedsalepay;
    private Integer freepay;
    private String gzphone;
    private String gzcompany;
    private String gzcustom;
    private Double couponAmount;
    private String couponId;
    private String couponName;
    private String tcid;
    private Integer consumeid;
    private String checktime;
    private Integer ismustinput;
    private Integer buluflag;
    private String paymenttime;
    private Integer issplit;
    private Integer invoiceprice;
    private Integer payuserid;
    private Integer isnoinvoiceflag;
    private String pmname;
    private Integer ognid;
    private Double ratio;
    private Integer serialid;
    private Integer pmnum;
    private Integer platformDiscount;
    /**
     * Defaults to 0.0 like changeamount, so an unset tip is stored as zero.
     */
    private Double gratuity = 0.0;
    private String payremark;
    private String paysubchannel;
}
