package com.norsavan.model;

import lombok.Data;

/**
 * Conditions of the discount report (FinanceDao.getDiscountQuery); every field is optional.
 */
@Data
public class DiscountQuery {

    private String startdate;
    private String enddate;
    private Integer ognid;
    private Integer blid;
    private Integer dsid;
    private String reason;
}
