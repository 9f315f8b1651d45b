/*
 * Lombok @Data request to free dishes on one bill detail line, with count, czcount, users and
 * remark. freetype is a primitive int that defaults to 0.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class FreeDishesReq {

    private Integer freeFlag;
    private Integer billdetailedId;
    private Double count;
    private Integer isAll;
    private Double czcount;
    private String freeUser;
    private String grantUser;
    private String remark;
    private int freetype;
    private String fastfoodno;
    private String notype;
}
