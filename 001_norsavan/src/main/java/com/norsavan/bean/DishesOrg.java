/*
 * Lombok @Data flat dish row with identity strings, several Double prices, practice and status
 * text, three Integer ids and three commission amounts. dishesid is a String here, while every
 * other bean in this package declares it as an Integer.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DishesOrg {

    private String dishesid;
    private String dishesname;
    private String dnname;
    private Double price;
    private Double memberprice;
    private String pdname;
    private String mnemonic;
    private String dishesno;
    private Double jjprice;
    private String practicename;
    private String status;
    private Integer dnID;
    private Integer pracID;
    private Integer rcID;
    private Double specialofferprice;
    private Double ordercommission;
    private Double deliverycommission;
    private Double cookcommission;
}
