/*
 * Row of wxordernotice keyed by outorderid, which the caller sets before insert, with source,
 * status, grantinvoice and qch.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("wxordernotice")
public class WxOrderNotice {

    @TableId(type = IdType.INPUT)
    private String outorderid;
    private Integer source;
    private Integer status;
    private Double grantinvoice;
    private String qch;
}
