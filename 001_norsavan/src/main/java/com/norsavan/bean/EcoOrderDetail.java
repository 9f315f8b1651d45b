/*
 * Lombok @Data line item of an EcoOrder. subitem holds its EcoOrderSubItem children, and freedish
 * and is_discount are Integer flags.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class EcoOrderDetail {

    private String itemid;
    private String itemname;
    private String dishsno;
    private String packid;
    private Integer freedish;
    private Double itemcount;
    private Double price;
    private Integer is_discount;
    private String nature;
    private String properties;
    private List<EcoOrderSubItem> subitem;
}
