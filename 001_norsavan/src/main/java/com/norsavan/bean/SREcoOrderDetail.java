/*
 * Middle level of the SREcoOrder structure; subitem holds its child entries, and the flag fields
 * are Integer, so they can be left null.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class SREcoOrderDetail {

    private String ot_json;
    private Double itemcount;
    private String itemid;
    private String itemname;
    private String dishsno;
    private String adpid;
    private String properties;
    private Double price;
    private Integer freedish;
    private Integer is_discount;
    private Integer bsetmeal;
    private List<SREcoOrderSubItem> subitem;
}
