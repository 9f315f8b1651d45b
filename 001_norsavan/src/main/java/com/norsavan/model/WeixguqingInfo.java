/*
 * Row of weixguqinginfo keyed by a wid the caller sets. It holds dishs text with guqingtype,
 * online, status, createdate, shopid, shopkey and means.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("weixguqinginfo")
public class WeixguqingInfo {

    private Integer guqingtype;
    private String dishs;
    private Integer online;
    @TableId(type = IdType.INPUT)
    private String wid;
    private Integer status;
    private Date createdate;
    private String shopid;
    private String shopkey;
    private String means;
}
