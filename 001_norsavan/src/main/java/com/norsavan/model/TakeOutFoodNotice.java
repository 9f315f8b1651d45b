/*
 * Row of takeoutfoodnotice with an outorderid, type and status, keyed by an id the caller sets
 * before insert.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("takeoutfoodnotice")
public class TakeOutFoodNotice {

    @TableId(type = IdType.INPUT)
    private String id;
    private String outorderid;
    private Integer type;
    private Integer status;
}
