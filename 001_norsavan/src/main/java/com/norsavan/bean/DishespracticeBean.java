/*
 * Lombok @Data bean for one practice option of a dish, with its own price and guqingflag.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DishespracticeBean {

    private Integer dishesid;
    private Integer practiceid;
    private String practicename;
    private Integer practicetype;
    private Double price;
    private Integer guqingflag;
    private String practiceno;
}
