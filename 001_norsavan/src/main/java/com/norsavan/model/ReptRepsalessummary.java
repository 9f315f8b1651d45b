package com.norsavan.model;

import lombok.Data;

/**
 * A row of the dish sales report: sales of one dish; computed by FinanceDao.getfood, not a table.
 */
@Data
public class ReptRepsalessummary {

    private Integer dishesid;
    private String dishesno;
    private String dishesname;
    private Integer rcid;
    private String rcname;
    private Integer click;
    private Double count;
    private Double pricea;
    private Double price;
}
