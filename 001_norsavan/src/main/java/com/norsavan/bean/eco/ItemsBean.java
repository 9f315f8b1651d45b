/*
 * Lombok @Data entry in PosBackDishesBean.items, made of a String item_id, a String uuid and an
 * Integer count.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class ItemsBean {

    private String item_id;
    private Integer count;
    private String uuid;
}
