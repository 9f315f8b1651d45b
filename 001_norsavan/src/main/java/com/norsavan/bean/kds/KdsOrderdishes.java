/*
 * One dish line for a kitchen display: bill and table, dish number and name, quantity with unit
 * and price, status and wait fields, practice name, notes, user, package name and number, order
 * time and people count. The quantity num is a Double, so it can be fractional, and ordertime is a
 * plain String, not a parsed date.
 */
package com.norsavan.bean.kds;

import lombok.Data;

@Data
public class KdsOrderdishes {

    private String typecode;
    private String terminalnumber;
    private String dishesstaus;
    private Integer remindertime;
    private String dishesno;
    private String dishesname;
    private String billno;
    private String dishesnumber;
    private String tablename;
    private Double num;
    private String unit;
    private Double price;
    private Integer waitstaus;
    private String practicename;
    private String billnote;
    private String userno;
    private String packagename;
    private String packageno;
    private String ordertime;
    private Integer peoplenum;
}
