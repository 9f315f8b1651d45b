/*
 * Delivery entry of a take-out order, tied to it by orderid and outorderid and keyed by a uuid the
 * caller sets.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodbilldelivery")
public class Takeoutfoodbilldelivery {

    @TableId(type = IdType.INPUT)
    private String uuid;
    private String deliveryName;
    private Integer deliveryType;
    private String orderid;
    private String outorderid;
}
