/*
 * Prepay reply with identify, meal_number, ordermode and oid.
 */
package com.norsavan.bean.weixin.resp;

import lombok.Data;

@Data
public class PrePayResp {

    private String identify;
    private String meal_number;
    private Integer ordermode;
    private String oid;
}
