package com.norsavan.bean;

import com.norsavan.model.Privilege;
import java.util.List;
import lombok.Data;

@Data
public class LoginBean {

    private String maxdiscount;
    private String username;
    private String epno;
    private String userPhotoUrl;
    private String cardno;
    private List<Privilege> privilegeList;
    private String usermode;
    private String languageid;
    private String language;
    private String contury;
    private Double pgmaxchange;
    private String grade;
    private String dayvalue;
    private String chinesemealtype;
    private String paydate;
    private String billshiftid;
    private String shift;
    private Integer type;
    private String stid;
    private Integer shiftflag;
    private String isonline;
    private String isautoreceive;
    private String ecotype;
    private String datetime;
    private Integer yzorwsh;
    private Integer kdsstartup;
    private String configmonth;
    private Integer shareflag;
    private Integer queueflag;
    private Integer choosepayment;
    private Integer byjflag;
    private PrintShiftScheduleBean pssb;
}
