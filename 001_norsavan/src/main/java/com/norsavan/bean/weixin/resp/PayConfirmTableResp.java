package com.norsavan.bean.weixin.resp;

import lombok.Data;

@Data
public class PayConfirmTableResp {

    private String tableId;
}
