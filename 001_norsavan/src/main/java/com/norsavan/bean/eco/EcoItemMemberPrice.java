/*
 * Lombok @Data price entry for one item, with its own EcoTopping list.
 */
package com.norsavan.bean.eco;

import java.util.HashMap;
import java.util.List;
import lombok.Data;

@Data
public class EcoItemMemberPrice {

    private String uuid;
    private List<EcoTopping> toppings;
    private List<String> membergid;
    private Integer memberprice;
    private Integer bmemberprice;
    private Integer factprice;
    /**
     * Declared as HashMap rather than Map, so a caller of the setter must supply a HashMap and not
     * another Map type.
     */
    private HashMap<String, Object> order_backjson;
}
