package com.norsavan.bean;

import lombok.Data;

@Data
public class EcoPartOrderDetail {

    private String itemname;
    private Double originalprice;
    private Double partcount;
    private Double refundprice;
}
