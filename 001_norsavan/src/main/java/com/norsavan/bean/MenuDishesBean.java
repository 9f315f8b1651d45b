/*
 * Lombok @Data pair of a dnid and its name.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class MenuDishesBean {

    private Integer dnid;
    private String dnname;
}
