package com.norsavan.bean;

import lombok.Data;

@Data
public class BenefitVO {

    private String dishesid;
    private String benefitdishesid;
    private Integer programid;
    private double count;
    private String validtime;
    private String applytimes;
    private int timeflag;
    private String applytime;
    private String dnid;
    private int isingredientsgive;
    private String benefitdnid;
    private String programname;
    private double benefitvalue;
}
