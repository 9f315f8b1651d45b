package com.norsavan.bean.weixin.req;

import lombok.Data;

@Data
public class WxOrderDishReq {

    private String order_info;
}
