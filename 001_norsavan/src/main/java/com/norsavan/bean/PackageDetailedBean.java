/*
 * Lombok @Data line of a package. It holds the dish, its price and count, its order, delivery,
 * takeaway and chef prices, practice and timing, weighing and limit flags, and a picture.
 * takeawayPrice and practiceprice are primitive doubles that read 0.0 when unset, while every
 * other field is boxed or a reference and reads null.
 */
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
    private Double count;
    private Integer serviceFlag;
    private Integer lowestFlag;
    private Double orderPrice;
    private Double deliveryPrice;
    private double takeawayPrice;
    private Double chefPrice;
    private Integer practiceid;
    private double practiceprice;
    private Integer rcId;
    private Integer lengthtime;
    private Double ratedcost;
    private Integer packaged;
    private Integer pdid;
    private String dnname;
    private Double czcount;
    private Double rpjiajiaamount;
    private Integer rpdid;
    private Integer guqingflag;
    private Integer changnameFlag;
    private Integer changpriceflag;
    private Integer isnotakeaway;
    private Double packing;
    private String practicename;
    private Integer isNoWeighing;
    private Double maxcount;
    private Integer mandatoryNum;
    private Integer rpdtype;
    private String rpdname;
    private String ipadpic;
}
