/*
 * Groups three lists of BusinessIncomeBean1 rows and one list of BusinessIncomeBean2 rows.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class BusinessIncomeBean {

    private List<BusinessIncomeBean1> list1;
    private List<BusinessIncomeBean1> list2;
    private List<BusinessIncomeBean1> list3;
    private List<BusinessIncomeBean2> list4;
}
