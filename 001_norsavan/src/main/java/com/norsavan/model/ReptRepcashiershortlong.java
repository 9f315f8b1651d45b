package com.norsavan.model;

import lombok.Data;

/**
 * A row of the cashier over/short report: the amount of one payment method in one shift against the amount the cashier counted; computed by FinanceDao, not a table.
 */
@Data
public class ReptRepcashiershortlong {

    private Integer billshiftid;
    private String paydate;
    private Integer shift;
    private Integer epid;
    private String epno;
    private String epname;
    private Integer pmid;
    private String pmname;
    private Double amount;
    private Double chackamount;
    private Double diffamount;
}
