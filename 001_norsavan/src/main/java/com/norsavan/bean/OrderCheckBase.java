package com.norsavan.bean;

import lombok.Data;

@Data
public class OrderCheckBase {

    private String type;
    private String num;
    private String price;
}
