package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps printerdevice rows through MyBatis-Plus. The caller-supplied key is pdguid, and order is a
 * column whose name must be quoted.
 */
@Data
@TableName("printerdevice")
public class Printerdevice {

    private Integer localorremoteflag;
    private Integer papertype;
    /**
     * INPUT: the caller sets pdguid before an insert.
     */
    @TableId(type = IdType.INPUT)
    private String pdguid;
    /**
     * bypdid and bypdname form a second pair of device id and name on the same row.
     */
    private String bypdid;
    private String computerip;
    private Integer langid;
    private Integer pdtype;
    private Integer status;
    private Integer ognid;
    private String ognname;
    private String pdno;
    private String pdname;
    private String printbrand;
    private String printbrandname;
    private Integer porttype;
    private String porttypename;
    private String port;
    private String notice;
    private String bypdname;
    /**
     * The backticks quote the column name, because order is a reserved SQL word and would
     * otherwise break the generated statements.
     */
    @TableField("`order`")
    private Integer order;
    private Integer isdownload;
    private String baudrate;
    private Integer isnostatus;
    private String md5;
    private String pitguid;
}
