/*
 * Holds the accredit fields; type, accreditType and billType are primitive ints, so they read 0
 * when never set.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class AccreditReq {

    private int type;
    private String epno;
    private String accreditCardNo;
    private String accreditNo;
    private String accreditPwd;
    private String pvno;
    private int accreditType;
    private int billType;
    private String tableno;
    private Integer billdetailedid;
    private Integer dsid;
}
