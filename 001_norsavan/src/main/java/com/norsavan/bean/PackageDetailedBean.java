package com.norsavan.bean;

import lombok.Data;

@Data
public class PackageDetailedBean {

    private Integer pdtype;
    private String dishesname;
    private Integer dnid;
    private Integer dishesid;
    private String dishesno;
    private Double price;
    private String count;
    private Integer serviceFlag;
    private Integer lowestFlag;
    private Double orderPrice;
    private Double deliveryPrice;
    private Integer takeawayPrice;
    private Double chefPrice;
    private Integer practiceid;
    private int practiceprice;
    private Integer rcId;
    private Integer lengthtime;
    private Double ratedcost;
    private String packaged;
    private String pdid;
    private String dnname;
    private String czcount;
    private String rpjiajiaamount;
    private Integer rpdid;
    private Integer guqingflag;
    private Integer changnameFlag;
    private String changpriceflag;
    private String isnotakeaway;
    private String packing;
    private String practicename;
    private Integer isNoWeighing;
    private String maxcount;
    private Integer mandatoryNum;
    private Integer rpdtype;
    private String rpdname;
    private String ipadpic;
}
