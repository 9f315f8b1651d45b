package com.norsavan.model;

import lombok.Data;

/**
 * Conditions of the dish sales report and its totals (FinanceDao.getfood, getheji, getbigheji, getTotalClick); every field is optional.
 */
@Data
public class FoodSale {

    private String startdate;
    private String enddate;
    private Integer ognid;
    private Integer blid;
    private String menuid;
    private Integer rcid;
    private Integer ptid;
    private String dishesname;
}
