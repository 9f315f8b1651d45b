/*
 * Holds table, member, discount, coupon list, expand and deposit fields, mostly boxed.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class BillPreReq {

    private String tableno;
    private String epno;
    private Integer source;
    private String computerip;
    private String memberno;
    private String memberphone;
    private String membername;
    private String membergrade;
    private Integer membertypeid;
    private String discountreason;
    private Integer dsid;
    private Integer dstype;
    private Integer memberpricetype;
    private String expandid;
    private String expandtempletid;
    private List<String> cpqList;
    private Double reservebalance;
    private List<String> expanddishs;
    private Double expanddiscount;
    /**
     * collect_deposit and deposit_amount are primitives that read 0 when unset, while depositmoney
     * and deposittype are strings that read null.
     */
    private int collect_deposit;
    private double deposit_amount;
    private String depositmoney;
    private String deposittype;
}
