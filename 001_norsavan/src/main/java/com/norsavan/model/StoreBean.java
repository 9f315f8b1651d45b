package com.norsavan.model;

import lombok.Data;

/**
 * A store (organization) in the store pick list of the finance reports; read by FinanceDao, not a table.
 */
@Data
public class StoreBean {

    private Integer ognid;
    private String ognname;
    private Integer dnregionid;
}
