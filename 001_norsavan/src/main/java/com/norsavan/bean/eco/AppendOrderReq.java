package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class AppendOrderReq {

    private String tid;
    private String sid;
    private String oid;
    private String freememo;
    private Integer ispos;
    private Integer total_price;
    private Integer customer_price;
    private String normalitems;
}
