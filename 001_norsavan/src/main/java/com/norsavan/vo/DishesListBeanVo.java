/*
 * Holds one dish of an incoming order for fastjson mapping. Two fields are read and written under
 * the JSON names dishesId and omporderitemuuid, so their Java names differ from the wire names.
 * subitem nests the same type, so dishes can form a tree of any depth. Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.norsavan.vo;

import com.alibaba.fastjson.annotation.JSONField;
import com.norsavan.bean.dish_order.ToppingOrderReq;
import com.norsavan.bean.eco.EcoItemAddField;
import java.util.List;
import lombok.Data;

@Data
public class DishesListBeanVo {

    private Integer packageFlag;
    // 订单文件的菜品id：POS 点菜菜品（DishesListBean）的 dishesId
    @JSONField(name = "dishesId")
    private String did;
    private String name;
    private String dishesNo;
    private Double count;
    private Double price;
    private Double memberprice;
    // 订单文件菜品的 billdetailedid 是 ECO 订单菜品的 uuid（非门店明细id）：POS 点菜菜品的 omporderitemuuid
    @JSONField(name = "omporderitemuuid")
    private String billdetailedid;
    private List<DishesListBeanVo> subitem;
    /**
     * A primitive int, so a missing JSON value leaves 0 rather than null, unlike the boxed fields
     * around it.
     */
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
    // 小程序菜品不带的项：线上操作员 -999 点菜、服务，无做法，不称重
    private String epNo = "-999";
    /**
     * Field initializers run before fastjson sets any values, so a value present in the JSON
     * overrides these defaults.
     */
    private String useEpNo = "-999";
    private Integer practiceId = 0;
    private Integer isNoWeighing = 0;
}
