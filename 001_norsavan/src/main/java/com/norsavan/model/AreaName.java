package com.norsavan.model;

import lombok.Data;

/**
 * A region (dictionary type 1) in the area pick list of the finance reports; read by FinanceDao, not a table.
 */
@Data
public class AreaName {

    private Integer dnid;
    private String dnname;
}
