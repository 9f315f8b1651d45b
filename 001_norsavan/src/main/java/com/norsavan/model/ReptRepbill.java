package com.norsavan.model;

import lombok.Data;

/**
 * A row of the bill lookup: one checked-out bill; computed by FinanceDao.getbill, not a table.
 */
@Data
public class ReptRepbill {

    private String billid;
    private String billno;
    private String paydate;
    private String paytime;
    private String tableno;
    private String tablename;
    private Integer member;
    private Double consume;
    private Double realprice;
    private Integer payuserid;
    private String payusername;
}
