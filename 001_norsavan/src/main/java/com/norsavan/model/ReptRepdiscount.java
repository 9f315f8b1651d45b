package com.norsavan.model;

import lombok.Data;

/**
 * A row of the discount report: one discounted bill line (single-dish discount or discount scheme); computed by FinanceDao, not a table. getDiscountReason fills only reason.
 */
@Data
public class ReptRepdiscount {

    private String billid;
    private String billno;
    private String paydate;
    private String tablename;
    private Integer dishesid;
    private String dishesname;
    private Double count;
    private Double pricea;
    private Double price;
    private Double discount;
    private Double discountamount;
    private Integer dsid;
    private String dsname;
    private String reason;
}
