package com.norsavan.bean.dish_selloff;

import lombok.Data;

@Data
public class SellOffReq {

    private String epno;
    private String guqingtype;
    private String guqingflag;
    private String guqingMsg;
    private Integer dishesid;
    private String value;
}
