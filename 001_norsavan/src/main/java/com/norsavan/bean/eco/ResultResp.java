package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class ResultResp<T> {

    private boolean success;
    private Object msg;
    private GetOrderDetailResp data;
}
