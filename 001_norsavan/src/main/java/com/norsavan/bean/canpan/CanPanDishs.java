package com.norsavan.bean.canpan;

import lombok.Data;

@Data
public class CanPanDishs {

    private String vid;
    private String name;
    private String unit;
    private String price;
    private String price1;
    private String category;
    private String shortkey;
    private String vno;
    private String price2;
    private String name2;
    private String deptname;
    private String status;
    private String vname;
    private String shotkey;
    private Integer code;
}
