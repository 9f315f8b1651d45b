/*
 * Order reply holding an Integer status and a WeixOrderInfo.
 */
package com.norsavan.bean.weixin.resp;

import com.norsavan.bean.weixin.WeixOrderInfo;
import lombok.Data;

@Data
public class OrderDishResp {

    private Integer status;
    private WeixOrderInfo order;
}
