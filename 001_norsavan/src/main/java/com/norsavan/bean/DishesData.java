package com.norsavan.bean;

import lombok.Data;

@Data
public class DishesData {

    private String remark;
    private String dishesno;
    private String dishesname;
    private String dnname;
    private Double count;
    private String price;
    private String amount;
    private String detailstatus;
    private String practiceName;
    private String rcname;
    private String freestatus;
    private String countalias;
    private String scourcetableno;
    private Double withdrawmoney;
    private String number;
}
