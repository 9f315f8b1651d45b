/*
 * Wait-status reply holding only the outorderid.
 */
package com.norsavan.bean.weixin.resp;

import lombok.Data;

@Data
public class WxOrderWaitStatusResp {

    private String outorderid;
}
