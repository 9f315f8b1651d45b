/*
 * Lombok @Data pair of a category name and its Integer id.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class DishCategoryC {

    private String name;
    private Integer id;
}
