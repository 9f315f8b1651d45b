/*
 * Lombok @Data dish entry with ids, name and number, plus an int sellOffFlag that defaults to 0.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class LackingDishes {

    private Integer dishesId;
    private Integer dnId;
    private String dishesname;
    private int sellOffFlag;
    private String dishesNo;
}
