/*
 * Lombok @Data child entry of EcoOrderDetail that adds a markupprice to the usual line fields.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class EcoOrderSubItem {

    private String itemid;
    private String itemname;
    private String dishsno;
    private Double itemcount;
    private Double price;
    private String properties;
    private Double markupprice;
}
