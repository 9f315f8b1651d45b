package com.norsavan.model;

import lombok.Data;

/**
 * A business location of a store in the finance report filters; read by FinanceDao, not a table.
 */
@Data
public class BusinessQuarter {

    private Integer blid;
    private String blname;
    private Integer ognid;
}
