/*
 * Field-for-field twin of CanPanDishes in a different order; the two are distinct classes, so
 * equals never matches an instance of one against the other. vid is a String here, unlike the
 * Integer vid of CanPanDishDetail.
 */
package com.norsavan.bean.canpan;

import lombok.Data;

@Data
public class CanPanDishs {

    private String vid;
    private String name;
    private String unit;
    private Double price;
    private Double price1;
    private String category;
    private String shortkey;
    private String vno;
    private Double price2;
    private String name2;
    private String deptname;
    private String status;
    private String vname;
    private String shotkey;
    private Integer code;
}
