package com.norsavan.model;

import lombok.Data;

/**
 * A row of the gift report: one gift record with its bill line; computed by FinanceDao.get, not a table.
 */
@Data
public class ReptRepgive {

    private String billid;
    private String billno;
    private String tablename;
    private Integer dishesid;
    private String dishesname;
    private Double count;
    private Double price;
    private Double amount;
    private String freetime;
    private String reason;
    private Integer grantepid;
    private String grantepname;
    private Integer useepid;
    private String useepname;
}
