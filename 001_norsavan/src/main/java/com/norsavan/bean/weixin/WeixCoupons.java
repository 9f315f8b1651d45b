package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixCoupons {

    private int type;
}
