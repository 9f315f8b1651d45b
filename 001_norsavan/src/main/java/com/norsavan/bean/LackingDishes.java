package com.norsavan.bean;

import lombok.Data;

@Data
public class LackingDishes {

    private String dishesId;
    private String dnId;
    private String dishesname;
    private int sellOffFlag;
    private String dishesNo;
}
