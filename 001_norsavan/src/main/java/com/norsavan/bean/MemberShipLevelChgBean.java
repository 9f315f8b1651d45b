/*
 * Lombok @Data record of a membership level change, holding the people involved, old and new grade
 * names, amount, shift and business day. chgtype and managerepid are primitive ints that default
 * to 0, and the rest are boxed and default to null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class MemberShipLevelChgBean {

    private int chgtype;
    private Integer chgpmid;
    private String salespersonno;
    private Integer salespersonid;
    private String managerepno;
    private int managerepid;
    private Integer ognid;
    private String uuid;
    private String chguserno;
    private Integer chguserid;
    private Integer cashierid;
    private Integer chgptid;
    private String businessday;
    private Integer memberupcdid;
    private Integer stid;
    private Integer billshiftid;
    private Double chgamount;
    private String memberno;
    private String membername;
    private String mbgnameold;
    private String mbgnamenew;
    private Integer buluflag;
}
