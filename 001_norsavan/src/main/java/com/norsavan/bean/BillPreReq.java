package com.norsavan.bean;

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
    private String membertypeid;
    private String discountreason;
    private Integer dsid;
    private Integer dstype;
    private Integer memberpricetype;
    private String expandid;
    private String expandtempletid;
    private String cpqList;
    private Double reservebalance;
    private String expanddishs;
    private String expanddiscount;
    private int collect_deposit;
    private String deposit_amount;
    private String depositmoney;
    private String deposittype;
}
