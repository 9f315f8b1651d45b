package com.norsavan.bean;

import com.norsavan.model.Printerdevicetypebill;
import java.util.List;
import lombok.Data;

@Data
public class PrintReportQueryinfo {

    private String bypdid;
    private String pdguid;
    private String ognid;
    private String ognname;
    private String pdno;
    private String pdname;
    private String printbrand;
    private String printbrandname;
    private String porttype;
    private String porttypename;
    private String port;
    private Integer papertype;
    private String notice;
    private String bypdname;
    private Integer status;
    private String order;
    private String isdownload;
    private String computerip;
    private String baudrate;
    private String isnostatus;
    private String md5;
    private Integer localorremoteflag;
    private String pitguid;
    private Integer langid;
    private List<Printerdevicetypebill> printerdevicetypebillList;
}
