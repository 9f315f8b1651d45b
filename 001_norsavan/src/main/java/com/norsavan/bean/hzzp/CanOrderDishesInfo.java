/*
 * Holds one orderable dish: dishesid, dishesno, dishesname, dnid, dnname and a Double price.
 */
package com.norsavan.bean.hzzp;

import lombok.Data;

@Data
public class CanOrderDishesInfo {

    private Integer dishesid;
    private String dishesno;
    private String dishesname;
    private Integer dnid;
    private String dnname;
    private Double price;
}
