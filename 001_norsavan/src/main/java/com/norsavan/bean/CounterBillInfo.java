package com.norsavan.bean;

import lombok.Data;

@Data
public class CounterBillInfo {

    private Integer billid;
    private Integer ognid;
    private String paytime;
    private String ognno;
}
