package com.norsavan.model;

import lombok.Data;

/**
 * Totals of the dish sales report per report category (getheji) or per parent category (getbigheji); computed by FinanceDao, not a table.
 */
@Data
public class FoodHeji {

    private Integer rcid;
    private String rcname;
    private Integer click;
    private Double count;
    private Double pricea;
    private Double price;
}
