/*
 * Lombok @Data dish record that nests its menu entries, price rows and practice options as lists
 * of other beans in this package.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class DishesBean {

    private Integer dishesid;
    private String dishesname;
    private Integer order;
    private Integer rcid;
    private String rcno;
    private List<MenuDishesBean> menudishes;
    private List<MenudishespriceBean> prices;
    private List<DishespracticeBean> practices;
    private String dishesno;
    private String mnemonic;
}
