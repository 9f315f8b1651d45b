/*
 * Dish row of a reservation in yidingdishes, linked by resv_order and keyed by a
 * database-generated yidingdishesid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("yidingdishes")
public class YiDingDishes {

    private String cmbh;
    private String cmsl;
    @TableId(type = IdType.AUTO)
    private Integer yidingdishesid;
    private String cmmc;
    private String resv_order;
}
