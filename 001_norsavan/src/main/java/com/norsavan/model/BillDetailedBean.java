package com.norsavan.model;

import lombok.Data;

/**
 * A line of a checked-out bill in the bill lookup (FinanceDao.getbillcode); not a table.
 */
@Data
public class BillDetailedBean {

    private Integer billdetailedid;
    private String billid;
    private Integer dishesid;
    private String dishesno;
    private String dishesname;
    private Double count;
    private Double pricea;
    private Double price;
    private Double amount;
    private Integer freeflag;
    private Integer backflag;
    private String remark;
    private String sendtime;
}
