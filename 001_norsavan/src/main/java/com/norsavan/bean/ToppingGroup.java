package com.norsavan.bean;

import lombok.Data;

@Data
public class ToppingGroup {

    private Integer groupid;
    private Integer selectflag;
    private String selectcount;
    private String backcolor;
    private String order;
    private String remarktypename;
    private String toppings;
}
