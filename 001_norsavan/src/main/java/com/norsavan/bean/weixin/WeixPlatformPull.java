/*
 * Pull request naming an action, the order and table, openid, from and identify, with the order
 * body and the member. @SuperBuilder lets WxOrderConculateReq and WxOrderDishReq set these
 * inherited fields through their own builders.
 */
package com.norsavan.bean.weixin;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
public class WeixPlatformPull {

    private String action;
    private String out_order_id;
    private String table_sno;
    private String openid;
    private WeixOrderInfo order_info;
    private String id;
    private String from;
    private String identify;
    private WeixUpdate member;
}
