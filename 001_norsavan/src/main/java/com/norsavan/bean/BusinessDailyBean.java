/*
 * Holds one daily item; occurcount and salepercent are strings, and one BusinessIncomeBean2 is
 * nested.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BusinessDailyBean {

    private Integer itemtype;
    private String occurcount;
    private String salepercent;
    private Double saleamount;
    private Double saletotalamount;
    private String itemname;
    private BusinessIncomeBean2 businessIncomeBean2;
}
