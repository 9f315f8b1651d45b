/*
 * Carries an order request: the dishes as DishesListBeanVo items, a whole-order note, dningtype,
 * and table and batch identifiers. infokey and source keep their defaults unless the request
 * supplies them.
 */
package com.norsavan.vo;

import java.util.List;
import lombok.Data;

@Data
public class OrderDishesReqVo {

    private List<DishesListBeanVo> dishesList;
    private String wholenote;
    private Integer dningtype;
    private String tableNo;
    private String tid;
    private String batchid;
    // 小程序点菜不带的项：线上操作员 -999 下单，来源为小程序（3，与结账一致）
    private String infokey = "-999";
    private Integer source = 3;
}
