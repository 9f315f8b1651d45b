package com.norsavan.bean;

import lombok.Data;

@Data
public class EcoOrderOtJSONOrderInfoSetmeal {

    private String dishsno;
    private String orgprice;
    private String price;
    private int bgift;
    private int bmemberprice;
    private String memberprice;
    private int bargainprice;
    private int isWeigh;
    private Boolean cpqflag;
}
