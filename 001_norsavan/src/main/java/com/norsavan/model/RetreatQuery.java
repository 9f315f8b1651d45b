package com.norsavan.model;

import lombok.Data;

/**
 * Conditions of the dish return report (FinanceDao.getRetReatQuery); every field is optional.
 */
@Data
public class RetreatQuery {

    private String startdate;
    private String enddate;
    private Integer ognid;
    private Integer blid;
    private String dishesname;
    private String reason;
}
