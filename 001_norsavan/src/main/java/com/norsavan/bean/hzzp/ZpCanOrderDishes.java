/*
 * Reply that pairs a code and msg with a list of CanOrderDishesInfo dishes.
 */
package com.norsavan.bean.hzzp;

import java.util.List;
import lombok.Data;

@Data
public class ZpCanOrderDishes {

    private Integer code;
    private String msg;
    private List<CanOrderDishesInfo> prods;
}
