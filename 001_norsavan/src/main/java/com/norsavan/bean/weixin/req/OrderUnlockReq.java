/*
 * Unlock request naming the order by its out_order_id only.
 */
package com.norsavan.bean.weixin.req;

import lombok.Data;

@Data
public class OrderUnlockReq {

    private String out_order_id;
}
