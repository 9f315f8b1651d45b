/*
 * Holds dishesid, dnid and ognid with an employee id, name and a date string.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DeleteDishes {

    private Integer id;
    private Integer dishesid;
    private Integer dnid;
    private Integer ognid;
    private Integer epID;
    private String epname;
    private String date;
}
