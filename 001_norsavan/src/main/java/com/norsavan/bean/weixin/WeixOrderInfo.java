/*
 * Full order: ids, table, people and diningTime, costs and totals, discounts (vip_discount,
 * discount_info and the discounts list), promotions, member, normal dishes and set meals, memo,
 * coupon flags with their rule strings, and saulPayPull. @SuperBuilder lets subclasses such as
 * WxOrderDishInfoReq set these inherited fields through their own builder. @NoArgsConstructor
 * keeps a plain constructor as well.
 */
package com.norsavan.bean.weixin;

import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
public class WeixOrderInfo {

    private String identify;
    private Double vipcost;
    private Double cost;
    private Integer vipChange;
    private Integer bdrawed;
    /**
     * Snake-case names such as out_order_id give Lombok accessors like getOut_order_id and
     * setOut_order_id.
     */
    private String out_order_id;
    private String oid;
    private WeixDiscount vip_discount;
    private String tableno;
    private WeixDiscount discount_info;
    private List<WeixOrderPromotions> order_promotion;
    private String source;
    private String diningTime;
    private String people;
    private WeixUpdate member;
    private List<WeixOrderDishes> normalitems;
    private List<WeixOrderPackage> setmeal;
    private WeixOrderMemo ordermemo;
    private Integer ordermode;
    private String brand_id;
    private String business_id;
    private String shop_name;
    private Double total;
    private Double mealfee;
    private Double discountable;
    private Double membercouponsprice;
    private Boolean djqflag;
    private String djqRules;
    private Boolean cpqflag;
    private String cpqRules;
    private List<WeixDiscount> discounts;
    private String update_time;
    private SaulPayPull saulPayPull;
    private Integer id;
    private String msgId;
    private Integer charge_mode;
}
