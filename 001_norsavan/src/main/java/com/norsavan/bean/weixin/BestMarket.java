package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class BestMarket {

    private Integer dsId;
    private Integer dsType;
    private Integer memberPriceType;
    private Integer vipChange;
    private Double totalConume;
    private Double vipcost;
    private WeixDiscount weixDiscount;
}
