/*
 * Reply with an Integer success code, a msg and an untyped data payload.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class WeixReturnBean {

    private Integer success;
    private String msg;
    private Object data;
}
