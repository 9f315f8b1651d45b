package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixPlatformPull {

    private String action;
    private String out_order_id;
    private String table_sno;
    private String openid;
    private String order_info;
    private String id;
    private String from;
    private String identify;
    private String member;
}
