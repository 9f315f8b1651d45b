/*
 * Wraps a list of BackDishesBean rows with table, user, remark and flag fields; every scalar is
 * boxed, so unset ones read null.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class BackDishesReq {

    private List<BackDishesBean> backDishesList;
    private Integer dningtype;
    private Integer isAll;
    private String tableNo;
    private String ptid;
    private String backUser;
    private String grantUser;
    private String remark;
    private Integer noprint;
    private Integer packFlag;
    private Integer devicetype;
}
