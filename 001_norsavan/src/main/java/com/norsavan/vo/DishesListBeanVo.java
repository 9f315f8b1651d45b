package com.norsavan.vo;

import com.norsavan.bean.dish_order.ToppingOrderReq;
import com.norsavan.bean.eco.EcoItemAddField;
import java.util.List;
import lombok.Data;

@Data
public class DishesListBeanVo {

    private Integer packageFlag;
    private String did;
    private String name;
    private String dishesNo;
    private Double count;
    private Double price;
    private Double memberprice;
    private String billdetailedid;
    private List<DishesListBeanVo> subitem;
    private int addprice;
    private Integer dnId;
    private List<ToppingOrderReq> toppingorders;
    private String sku_name;
    private Double pricea;
    private EcoItemAddField addField;
    private Integer packageZfFlag;
    private Integer ismealmark;
    private Double rpjiajiaAmount;
    private Integer menuid;
    private Integer rcId;
    private Integer changpriceflag;
    private Integer lengthtime;
    private Integer cdId;
    private Double ratedcost;
    private Double originalprice;
}
