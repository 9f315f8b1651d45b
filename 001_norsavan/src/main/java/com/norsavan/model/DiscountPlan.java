package com.norsavan.model;

import lombok.Data;

/**
 * A discount scheme in the discount report filter; read by FinanceDao, not a table.
 */
@Data
public class DiscountPlan {

    private Integer dsid;
    private String dsname;
}
