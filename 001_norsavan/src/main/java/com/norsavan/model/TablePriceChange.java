/*
 * Row of tablepricechange holding a before and an after Double for a billid and tableid, keyed by
 * a uuid the caller sets.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tablepricechange")
public class TablePriceChange {

    private String controltime;
    private Double after;
    private Integer epid;
    private Integer accredituser;
    private String billid;
    private String billno;
    private Integer tableid;
    private Integer type;
    /**
     * before is backtick-quoted in generated SQL because it is a reserved word.
     */
    @TableField("`before`")
    private Double before;
    private Integer ognid;
    @TableId(type = IdType.INPUT)
    private String uuid;
}
