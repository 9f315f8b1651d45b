/*
 * Lombok @Data row that ties a dish to a menuid and a dnid, with its picture url, price and member
 * price.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class IpadMenuDish {

    private Integer menuid;
    private Integer dishesid;
    private String dishesno;
    private String dishesname;
    private Integer rcid;
    private String picurl;
    private Integer dnid;
    private String dnname;
    private Double price;
    private Double memberprice;
}
