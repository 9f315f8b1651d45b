package com.norsavan.model;

import lombok.Data;

/**
 * Conditions of the cashier over/short report (FinanceDao.getCdkQuery); every field is optional.
 */
@Data
public class SyycdkQuery {

    private String startdate;
    private String enddate;
    private Integer epid;
    private Integer shift;
}
