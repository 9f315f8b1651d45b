/*
 * Lombok @Data menu that holds its blid, id, name and a list of DishesBean.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class MenuBean {

    private Integer blid;
    private Integer menuid;
    private List<DishesBean> dishesList;
    private String menuname;
}
