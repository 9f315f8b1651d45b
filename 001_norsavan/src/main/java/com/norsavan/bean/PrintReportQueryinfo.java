/*
 * Lombok @Data printer setup row. It holds device ids and names, brand, port type and port, paper
 * type, status and order, download and local-or-remote flags, a baud rate kept as a string, an md5
 * string and a language id, plus a list of Printerdevicetypebill entries. Every field is boxed or
 * a reference, so unset ones are null.
 */
package com.norsavan.bean;

import com.norsavan.model.Printerdevicetypebill;
import java.util.List;
import lombok.Data;

@Data
public class PrintReportQueryinfo {

    private String bypdid;
    private String pdguid;
    private Integer ognid;
    private String ognname;
    private String pdno;
    private String pdname;
    private String printbrand;
    private String printbrandname;
    private Integer porttype;
    private String porttypename;
    private String port;
    private Integer papertype;
    private String notice;
    private String bypdname;
    private Integer status;
    private Integer order;
    private Integer isdownload;
    private String computerip;
    private String baudrate;
    private Integer isnostatus;
    private String md5;
    private Integer localorremoteflag;
    private String pitguid;
    private Integer langid;
    private List<Printerdevicetypebill> printerdevicetypebillList;
}
