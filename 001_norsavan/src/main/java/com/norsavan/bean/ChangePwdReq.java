/*
 * Holds an epno with the old and new password strings.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class ChangePwdReq {

    private String epno;
    private String oldPwd;
    private String pwd;
}
