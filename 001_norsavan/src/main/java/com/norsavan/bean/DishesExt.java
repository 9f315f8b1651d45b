/*
 * Lombok @Data bean keyed by dishesid and dnid, with name, alias and shorthand strings.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DishesExt {

    private Integer dishesid;
    private Integer dnid;
    private String dnname;
    private String dishalias;
    private String dishshorthand;
}
