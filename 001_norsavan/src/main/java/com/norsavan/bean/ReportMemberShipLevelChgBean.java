/*
 * Lombok @Data holder for one level-change row; its int and double fields default to 0, while the
 * wrapper and String fields default to null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class ReportMemberShipLevelChgBean {

    private int chgtype;
    private String chgtypename;
    private Integer chgpmid;
    private String membercardstr;
    private String memberno;
    private String membername;
    private String mbgnamenew;
    private String datetime;
    private int buluflag;
    private String mbgnameold;
    private double chgamount;
}
