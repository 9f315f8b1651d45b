package com.norsavan.bean;

import lombok.Data;

@Data
public class DishespracticeBean {

    private Integer dishesid;
    private Integer practiceid;
    private String practicename;
    private String practicetype;
    private String price;
    private String guqingflag;
    private String practiceno;
}
