package com.norsavan.model;

import lombok.Data;

/**
 * Sales of one dish (of one day for the past days); computed by DishesdayDao, not a table.
 */
@Data
public class Dishesday {

    private String paydate;
    private Integer dishesid;
    private String dishesno;
    private String dishesname;
    private Integer rcid;
    private String rcname;
    private Double count;
    private Double pricea;
    private Double price;
}
