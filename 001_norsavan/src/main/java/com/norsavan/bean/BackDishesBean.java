/*
 * Holds one element of the BackDishesReq list: dish ids and names, count and czcount, price and
 * flags; every field is boxed and may be null.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BackDishesBean {

    private Integer billdetailedid;
    private String remark;
    private Integer dishesId;
    private String dishesNo;
    private Double count;
    private Double czcount;
    private String dishesName;
    private Integer isBackToPrice;
    private Double price;
    private String dnname;
    private String nature;
    private String omporderitemuuid;
    private Integer packageitemid;
}
