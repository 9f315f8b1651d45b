/*
 * Holds a table's CounterBill list with its name, number and blid.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class ChecklistBean {

    private List<CounterBill> billlist;
    private String tablename;
    private String tableno;
    private Integer blid;
}
