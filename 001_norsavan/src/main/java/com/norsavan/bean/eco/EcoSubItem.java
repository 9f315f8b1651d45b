/*
 * Child of EcoNormalItem with much the same price, topping, member-price and add_field fields, but
 * without subitem, sku_name, freememo or bsetmeal, so it cannot nest further.
 */
package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class EcoSubItem {

    private Integer price;
    private Integer factprice;
    private Integer addprice;
    private String mainitemid;
    private String did;
    private String uuid;
    private String sku_id;
    private String dishsno;
    private Integer count;
    private String name;
    private EcoItemAddField add_field;
    private List<EcoTopping> toppings;
    private Integer memberprice;
    private List<String> membergid;
    private Integer bmemberprice;
}
