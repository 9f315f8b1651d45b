package com.norsavan.bean;

import lombok.Data;

@Data
public class MealMarkMemberReq {

    private Integer mealmarkid;
    private Integer membertype;
    private Integer membernum;
    private Double price;
    private Double pricea;
    private Double memberprice;
    private Double discount;
    private String membername;
    private Integer epid;
    private Integer grantEpid;
    private String reason;
    private Integer payflag;
    private Integer freeflag;
    private Integer dandiscountflag;
    private Integer memberspecialoffer;
    private Integer isback;
    private Integer specialoffer;
    private Integer isspecialoffernum;
}
