/*
 * Lombok @Data table-opening request that carries bill, table, staff, device, member, fast-food,
 * deposit and packing fields, plus an embedded Mealmarkdishes. Boxed fields stay null when unset,
 * while the int fields buffetAdd, yd_opentable and collect_deposit default to 0.
 */
package com.norsavan.bean;

import com.norsavan.model.Mealmarkdishes;
import lombok.Data;

@Data
public class OpenTableReq {

    private String resv_order;
    private Integer member;
    private String billid;
    private String billno;
    private String epno;
    private Integer tables;
    private String tableno;
    private String userepno;
    private String message;
    private Integer usingtype;
    private Integer devicetype;
    private Integer dningtype;
    private Integer isfastfood;
    private String computerip;
    private Double packing;
    private String dayIndex;
    private Integer source;
    private Integer staffmealflag;
    private String createtime;
    private int buffetAdd;
    private Mealmarkdishes mealmarkdishes;
    private String openid;
    private String possn;
    private String deviceno;
    private String memberno;
    private String membername;
    private String membergrade;
    private Integer membertypeid;
    private String fastfoodno;
    private Integer notype;
    private int yd_opentable;
    private int collect_deposit;
    /**
     * The deposit amount and type are strings, not numbers, so depositmoney needs parsing before
     * any arithmetic.
     */
    private String depositmoney;
    private String deposittype;
}
