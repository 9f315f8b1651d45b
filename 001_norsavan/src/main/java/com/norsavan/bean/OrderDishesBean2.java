/*
 * Lombok @Data wrapper around a single list of OrderDishesBean.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class OrderDishesBean2 {

    private List<OrderDishesBean> dishesList;
}
