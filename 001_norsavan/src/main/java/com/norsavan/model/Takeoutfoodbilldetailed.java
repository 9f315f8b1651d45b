/*
 * Line item of a take-out order in takeoutfoodbilldetailed, tied to the order by orderid and
 * outorderid. It holds several price fields side by side: price, pricea, orderPrice,
 * deliveryPrice, takeawayPrice, chefPrice, memberprice and markupprice.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodbilldetailed")
public class Takeoutfoodbilldetailed {

    private String itemname;
    private Double price;
    private Double pricea;
    /**
     * INPUT: tofbdid is not generated, so set it before insert.
     */
    @TableId(type = IdType.INPUT)
    private String tofbdid;
    private String outorderid;
    private String orderid;
    private Integer ognid;
    /**
     * itemcount is a Double, so fractional quantities fit.
     */
    private Double itemcount;
    private Double markupprice;
    private String packageitemid;
    private String packid;
    private Integer freedish;
    private String dishsno;
    /**
     * dnId is camelCase here, while the other rows name this field dnid.
     */
    private Integer dnId;
    private Integer dishesid;
    private Double orderPrice;
    private Double deliveryPrice;
    private Double takeawayPrice;
    private Double chefPrice;
    private Double ratedcost;
    private Integer lengthtime;
    private Integer rcid;
    private Integer practiceid;
    private Double practiceAmount;
    private Integer serviceFlag;
    private Integer lowestFlag;
    private Integer packflag;
    private Integer noorname;
    private Double memberprice;
    private String nature;
    private String itemid;
    private String properties;
    private Integer bsetmeal;
}
