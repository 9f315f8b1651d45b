package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A dish unit's prices in a menu. Rows are equal by dish and unit: callers find a dish unit in a menu's price list with
 * indexOf.
 */
@Data
@EqualsAndHashCode(of = {"dishesid", "dnid"})
@TableName("menudishesprice")
public class Menudishesprice {

    private Double boxtotal;
    private Double ratedcost;
    private Double price;
    private String dishalias;
    private Integer dishesid;
    private Integer dnid;
    private Integer menuid;
    private Double pricea;
    private Integer specialOffer;
    private Double ordercommission;
    private Double deliverycommission;
    private Double cookcommission;
    private Double memberprice;
    private Double cookercommission;
    private String dishshorthand;
    private Integer packflag;
    private String gid;
}
