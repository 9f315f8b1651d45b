package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixOrderInDb {

    private String orderinfo;
    private String tableno;
    private Integer status;
    private String msgid;
    private String msgfrom;
    private int id;
}
