/*
 * One normal dish line of a WeixOrderInfo: dish ids, name and unit, quantity, prices (price,
 * orgprice, memberprice, aprice), weigh, bargain and gift markers, coupon fields, a cooking option
 * and toppings. Lombok adds a builder plus no-arg and all-args constructors. Because no field has
 * an initializer, any field not set through the builder is null.
 */
package com.norsavan.bean.weixin;

import com.norsavan.bean.dish_order.ToppingOrderReq;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WeixOrderDishes {

    private Integer did;
    private Integer duid;
    /**
     * A Double, so the quantity can be fractional.
     */
    private Double number;
    private Double price;
    private Integer isWeigh;
    private Integer bargainprice;
    private Integer bgift;
    private String bbuySno;
    private String bgiftSno;
    private String remark;
    private WeixCooks cooks;
    private String dishsno;
    private String name;
    private String pkid;
    private String normalname;
    private String dishunit;
    private List<Integer> membergid;
    private Double orgprice;
    private Double memberprice;
    private String dishimg;
    private Integer bmemberprice;
    private Boolean cpqflag;
    private Integer singlediscount;
    private String cpqRules;
    private Integer cpqhasbeen;
    private String cpqDeno;
    private Double aprice;
    private Integer cpquse;
    private String uuid;
    private Integer dbid;
    private Integer type;
    private List<ToppingOrderReq> toppingorders;
}
