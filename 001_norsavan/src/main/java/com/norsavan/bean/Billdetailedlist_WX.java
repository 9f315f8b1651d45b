/*
 * Holds one detail line; price is a primitive double reading 0 when unset, and ognid and the staff
 * ids are strings.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class Billdetailedlist_WX {

    private Integer lowestflag;
    private double price;
    private Double count;
    private String billid;
    private Double czcount;
    private String ognid;
    private Integer billdetailedid;
    private String waiterepid;
    private String useepid;
}
