package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("parametersetting")
public class Parametersetting {

    private Integer kds;
    private Integer kdstype;
    private Integer saulpay;
    private Integer printertype;
    private Integer choosepayment;
    private Integer isopentable;
    private String suid;
    private Integer islogisticsopen;
    private String choosedishesflag;
    private Integer meituansplit;
    private String maxonline;
    private Integer preform;
    private Integer takeoutstatus;
    private Integer checkoutinvoice;
    private Integer ecotype;
    private Integer sqmarley;
    private Integer queueflag;
    private Integer value11;
    private String shopkey;
    private Integer isprint;
    private Integer prelocktable;
    private Integer tablepaymentcode;
    private Integer isopenkds;
    private Integer ognid;
    private Integer calculated;
    private Integer value10;
    private Integer dirtytable;
    private Integer checkoutogn;
    private Integer iswuye;
    private Integer isbillAB;
    private Integer checkoutvaluate;
    private Integer preformogn;
    private Integer printcustomerorrecoverflag;
    private Integer iswaiterconfirm;
}
