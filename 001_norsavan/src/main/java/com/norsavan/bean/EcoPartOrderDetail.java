package com.norsavan.bean;

import lombok.Data;

@Data
public class EcoPartOrderDetail {

    private String itemname;
    private String originalprice;
    private Double partcount;
    private String refundprice;
}
