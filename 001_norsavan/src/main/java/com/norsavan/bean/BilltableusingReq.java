/*
 * Holds table-usage fields; useflag and useFlagNew are separate Integer fields, both null when
 * unset.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BilltableusingReq {

    private String useepno;
    private String tableno;
    private Integer useflag;
    private String computerip;
    private String computername;
    private String group;
    private String isApp;
    private Integer useFlagNew;
}
