package com.norsavan.bean;

import lombok.Data;

@Data
public class BuffetMealmarkdishesReq {

    private String tableno;
    private String epno;
    private String grantepno;
    private int operationstatus;
    private String olddiscount;
    private String crowid;
    private String specialoffer;
    private int num;
    private String reason;
    private Double discount;
}
