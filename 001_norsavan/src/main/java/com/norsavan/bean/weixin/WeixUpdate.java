package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixUpdate {

    private String mobile;
    private String openid;
    private String name;
}
