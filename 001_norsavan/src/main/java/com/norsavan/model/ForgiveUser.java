package com.norsavan.model;

import lombok.Data;

/**
 * Conditions of the gift report (FinanceDao.get); every field is optional.
 */
@Data
public class ForgiveUser {

    private String startdate;
    private String enddate;
    private Integer ognid;
    private Integer blid;
    private Integer grantepid;
    private String reason;
}
