package com.norsavan.bean.weixin;

import com.norsavan.bean.weixin.resp.TableStatusResp;
import lombok.Data;

@Data
public class WeixReturnBean {

    private Integer success;
    private String msg;
    private TableStatusResp data;
}
