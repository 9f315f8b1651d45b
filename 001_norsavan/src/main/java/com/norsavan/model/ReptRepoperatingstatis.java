package com.norsavan.model;

import lombok.Data;

/**
 * A row of the operating statistics: sales per dish (getcp) or per report category (getcp2, dish fields empty); computed by FinanceDao, not a table.
 */
@Data
public class ReptRepoperatingstatis {

    private Integer rcid;
    private String rcname;
    private Integer dishesid;
    private String dishesname;
    private Double count;
    private Double pricea;
    private Double price;
}
