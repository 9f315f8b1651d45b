package com.norsavan.model;

import lombok.Data;

/**
 * Conditions of the operating statistics (FinanceDao.getcp, getcp2); every field is optional.
 */
@Data
public class JytjQuery {

    private String startdate;
    private String enddate;
    private Integer ognid;
    private Integer blid;
}
