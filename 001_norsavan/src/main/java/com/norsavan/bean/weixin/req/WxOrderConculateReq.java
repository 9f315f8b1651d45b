package com.norsavan.bean.weixin.req;

import lombok.Data;

@Data
public class WxOrderConculateReq {

    private String table_sno;
    private String out_order_id;
    private String identify;
}
