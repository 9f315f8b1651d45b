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
}
