package com.norsavan.vo;

import com.norsavan.bean.dish_order.ToppingOrderReq;
import java.util.List;
import lombok.Data;

@Data
public class DishesListBeanVo {

    private Integer packageFlag;
    private String did;
    private String name;
    private String dishesNo;
    private Double count;
    private Integer price;
    private Integer memberprice;
    private String billdetailedid;
    private List<DishesListBeanVo> subitem;
    private int addprice;
    private String dnId;
    private List<ToppingOrderReq> toppingorders;
    private String sku_name;
    private Integer pricea;
    private String addField;
    private Integer packageZfFlag;
    private Integer ismealmark;
    private String rpjiajiaAmount;
    private Integer menuid;
    private Integer rcId;
    private String changpriceflag;
    private Integer lengthtime;
    private String cdId;
    private Double ratedcost;
    private Double originalprice;
}
