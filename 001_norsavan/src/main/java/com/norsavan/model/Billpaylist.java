/*
 * Maps one row of the billpaylist table, one payment line of a bill. It holds many of Billpay's
 * fields but under a different key scheme and with no defaults. Every unset wrapper field stays
 * null, and by default MyBatis-Plus then leaves it out of inserts and updates.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billpaylist")
public class Billpaylist {

    /**
     * Unlike Billpay, billpayid here is an auto-increment Integer, so the two classes share a
     * field name but differ in its type and in who assigns it.
     */
    @TableId(type = IdType.AUTO)
    private Integer billpayid;
    private String billid;
    private Integer pmid;
    private Integer pmtype;
    private String pmname;
    private Integer pmnum;
    private Double price;
    private Double originalamount;
    /**
     * No default here, unlike Billpay: an unset change amount stays null rather than 0.0.
     */
    private Double changeamount;
    private Double couponAmount;
    /**
     * Also without a default, so a missing tip stays null rather than being written as zero.
     */
    private Double gratuity;
    private Integer buluflag;
    private Integer storedpay;
    private Integer storedsalepay;
    private Integer freepay;
    private Integer passages;
    private Integer invoiceprice;
    private Integer fanjieflag;
    private Integer checksource;
    private Integer serialid;
    private String serialno;
    private String paysubchannel;
    private String memberno;
    private String membername;
    private String membergrade;
    private Integer membertypeid;
    private String memberphone;
    private String checktime;
    private String couponId;
    private String couponName;
    private String gzcompany;
    private String gzcustom;
    private String gzphone;
    private String dporderid;
    private String tcid;
    private Integer ognid;
    private String payremark;
}
