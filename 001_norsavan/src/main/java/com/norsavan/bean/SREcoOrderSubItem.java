/*
 * Innermost level of the SREcoOrder structure; it has no list of its own, so nesting stops here.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class SREcoOrderSubItem {

    private Double itemcount;
    private String itemid;
    private String itemname;
    private String dishsno;
    private String adpid;
    private String properties;
    private Double price;
}
