package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("printerdevice")
public class Printerdevice {

    private Integer localorremoteflag;
    private Integer papertype;
    private String pdguid;
    private String bypdid;
    private String computerip;
    private Integer langid;
    private Integer pdtype;
    private Integer status;
    private String ognid;
    private String ognname;
    private String pdno;
    private String pdname;
    private String printbrand;
    private String printbrandname;
    private String porttype;
    private String porttypename;
    private String port;
    private String notice;
    private String bypdname;
    private String order;
    private String isdownload;
    private String baudrate;
    private String isnostatus;
    private String md5;
    private String pitguid;
}
