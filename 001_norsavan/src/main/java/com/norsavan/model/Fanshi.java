package com.norsavan.model;

import lombok.Data;

/**
 * A meal period in the dish sales report filter; read by FinanceDao, not a table.
 */
@Data
public class Fanshi {

    private Integer ptid;
    private String ptname;
    private String ptstarttime;
}
