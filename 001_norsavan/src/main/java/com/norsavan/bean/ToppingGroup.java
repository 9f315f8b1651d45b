/*
 * Lombok @Data group that holds a list of Topping model rows along with Integer selection settings
 * and display Strings.
 */
package com.norsavan.bean;

import com.norsavan.model.Topping;
import java.util.List;
import lombok.Data;

@Data
public class ToppingGroup {

    private Integer groupid;
    private Integer selectflag;
    private Integer selectcount;
    private String backcolor;
    /**
     * Because the field is named order, the generated accessors are getOrder and setOrder.
     */
    private Integer order;
    private String remarktypename;
    private List<Topping> toppings;
}
