/*
 * One discount option: type, dsid, memberPriceType, a title and a money amount.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixDiscount {

    private Integer type;
    private Integer dsid;
    private Integer memberPriceType;
    private String title;
    private Double money;
}
