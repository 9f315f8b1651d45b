package com.norsavan.bean.meituan;

import lombok.Data;

@Data
public class BasicResponseModel<T> {

    private QrPayOrderCancelResponse content;
    private Integer code;
    private String msg;
}
