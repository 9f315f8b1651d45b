/*
 * Maps an organizations row: ognname, ognno, ognadd, contact strings, global ids and many Integer
 * and String settings. The database generates ognid on insert, and MyBatis-Plus copies it back.
 * Every field is a wrapper type, so any can be null. Under the MyBatis-Plus default not-null field
 * strategy, null fields are left out of inserts and byId updates, so set only the fields that
 * should change.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("organizations")
public class Organizations {

    /**
     * Other entities carry a field with the same name; here it is this table's own key.
     */
    @TableId(type = IdType.AUTO)
    private Integer ognid;
    private Integer omsid;
    private Integer yidingamounttype;
    private Integer onlineofflinesync;
    private String ognname;
    private String ognno;
    /**
     * lon and lat are stored as strings, not numbers.
     */
    private String lon;
    private String lat;
    private Integer brandid;
    private String ognadd;
    private Integer brandglobalid;
    private Integer merchantglobalid;
    private Integer ognglobalid;
    private String uuid;
    private String ogntel;
    private Integer state;
    private Integer isonline;
    private Integer choosedishesflag;
    private String padpicurl;
    private String checkoutdefautcheck;
    private String preformdefautcheck;
    private Integer closeaccountsrefunt;
    private Integer orglogintype;
    private String weighingdishes;
    private Integer isdepositmanage;
    private Integer deposittype;
    private Double depositmoney;
    private Integer ispaymentsplit;
    private Integer reasontype;
    private Integer iscardencrypted;
    private String defaultorderer;
    private String invoicedefautcheck;
    private String mealOrderLimit;
    private String automaticcheckout;
    private Integer chinesemealtype;
    private Integer istakeout;
    /**
     * timestamp is a Long, the only 64-bit number in this class.
     */
    private Long timestamp;
    private String merchantname;
    private Integer reservationtime;
    private String checkoutqr;
    private String ognmobile;
    private String takefoodprefix;
    private String preqr;
    private Integer dnregionid;
    private Integer invoiceautomaticcheck;
    private Integer checkordertype;
    private String automaticpayment;
    private String orgtaxnumber;
    private String billbottominfo;
    private String ognguid;
    private String ogncontract;
}
