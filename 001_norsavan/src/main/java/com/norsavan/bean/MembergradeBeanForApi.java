/*
 * Lombok @Data member grade row. Identifiers and flags are Integer, names and descriptive texts
 * are String, and mbgcreditprice is the only Double.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class MembergradeBeanForApi {

    private Integer mbgid;
    private Integer brandid;
    private Integer status;
    private String mbgname;
    private String mbgmode;
    private Integer mbgnum;
    private String mbgtitle;
    private String mbgprivileges;
    private String mbgsummaries;
    private Integer mbgchargeflag;
    private Integer mbgcreditflag;
    private Double mbgcreditprice;
    private Integer mbgmemberdiscount;
}
