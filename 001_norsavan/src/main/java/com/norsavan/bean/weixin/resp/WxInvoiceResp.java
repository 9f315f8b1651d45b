/*
 * Invoice reply: a status code, fail_reason text and a url.
 */
package com.norsavan.bean.weixin.resp;

import lombok.Data;

@Data
public class WxInvoiceResp {

    private Integer status;
    private String fail_reason;
    private String url;
}
