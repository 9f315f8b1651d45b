package com.norsavan.bean.weixin.req;

import lombok.Data;

@Data
public class WxOrderDishInfoReq {

}
