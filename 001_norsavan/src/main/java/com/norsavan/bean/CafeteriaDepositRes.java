package com.norsavan.bean;

import lombok.Data;

@Data
public class CafeteriaDepositRes {

    private Integer id;
    private String uuid;
    private String billid;
    private Integer ognid;
    private Integer status;
    private Integer collect_epid;
    private String collect_time;
    private double deposit_amount;
    private String depositmoney;
    private String depositno;
    private String deposittype;
    private Integer member;
    private Integer pmid;
    private String pmtype;
    private Integer ptid;
    private String merchant_order_num;
    private String refund_deposit_num;
    private String paydate;
    private String payment_amount;
    private String datetime;
    private Integer operator_epid;
    private Double operator_amount;
}
