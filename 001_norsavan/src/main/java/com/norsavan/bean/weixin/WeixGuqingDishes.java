/*
 * Dish given by did, duid and mean_id with its guqingtype; number starts at 0 rather than null.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixGuqingDishes {

    private Integer did;
    private Integer duid;
    private Integer guqingtype;
    private Integer mean_id;
    private Integer number = 0;
}
