package com.norsavan.model;

import lombok.Data;

/**
 * A gift reason (dictionary type 6) in the gift report filter; read by FinanceDao, not a table.
 */
@Data
public class ReasonBean {

    private Integer dnid;
    private String dnname;
}
