package com.norsavan.model;

import lombok.Data;

/**
 * Conditions of the category and dish sales of DishesdayDao: paydate for the current business day, startdate..enddate for past days.
 */
@Data
public class ShReportParam {

    private String paydate;
    private String startdate;
    private String enddate;
}
