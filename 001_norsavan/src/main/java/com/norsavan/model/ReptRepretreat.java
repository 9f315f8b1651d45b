package com.norsavan.model;

import lombok.Data;

/**
 * A row of the dish return report: one return record with its bill line; computed by FinanceDao, not a table.
 */
@Data
public class ReptRepretreat {

    private String billid;
    private String billno;
    private String tablename;
    private Integer dishesid;
    private String dishesname;
    private Double count;
    private Double price;
    private Double amount;
    private String backtime;
    private String reason;
    private Integer grantepid;
    private String grantepname;
    private Integer useepid;
    private String useepname;
}
