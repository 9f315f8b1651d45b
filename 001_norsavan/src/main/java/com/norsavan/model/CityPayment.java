/*
 * Maps one row of the citypayment table: a payment with its amounts, invoice data, member, payment
 * method and shift ids, under an auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("citypayment")
public class CityPayment {

    private Double amount;
    private Integer invoiceflag;
    private String qrcode;
    private String invoicecode;
    private String invoicelsh;
    /**
     * Unlike most models here, paydate is a Date rather than a String.
     */
    private Date paydate;
    /**
     * AUTO: paymentid is numbered by the database and written back after insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer paymentid;
    private Date paytime;
    private String serialno;
    /**
     * payuserid is a String here, so it cannot be joined directly to the Integer user ids used in
     * other models.
     */
    private String payuserid;
    private String memberno;
    private String membername;
    private String membertype;
    private Double freemoney;
    private Double payamount;
    private Double freecoin;
    private String freecash;
    private Double coinop;
    private Double storeop;
    private String computerip;
    private String epno;
    private Integer pmid;
    private Integer isnoinvoiceflag;
    private Integer ognid;
    private Integer salespersonid;
    private Integer buluflag;
    private Integer billshiftid;
    private Integer stid;
    private Double freecashmoney;
    private Integer payshift;
    private String pmname;
    private String chargeremark;
}
