/*
 * Lombok @Data bean that bundles user and shift details, store settings as Integer flags, the
 * user's Privilege list and a nested PrintShiftScheduleBean. Every field is boxed or a reference,
 * so anything left unset stays null.
 */
package com.norsavan.bean;

import com.norsavan.model.Privilege;
import java.util.List;
import lombok.Data;

@Data
public class LoginBean {

    /**
     * maxdiscount is held as a String, not a number, so it needs parsing before any arithmetic or
     * comparison.
     */
    private String maxdiscount;
    private String username;
    private String epno;
    private String userPhotoUrl;
    private String cardno;
    private List<Privilege> privilegeList;
    private Integer usermode;
    private Integer languageid;
    private String language;
    private String contury;
    private Double pgmaxchange;
    private Integer grade;
    private String dayvalue;
    private Integer chinesemealtype;
    private String paydate;
    private String billshiftid;
    private String shift;
    private Integer type;
    private Integer stid;
    private Integer shiftflag;
    private Integer isonline;
    private Integer isautoreceive;
    private Integer ecotype;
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
