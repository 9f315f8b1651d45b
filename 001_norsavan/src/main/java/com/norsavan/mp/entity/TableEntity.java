package com.norsavan.mp.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * The dining-table row as the pay-confirmation service lists it: the columns it uses of the
 * `table` table.
 */
@Data
@TableName("`table`")
public class TableEntity {

    @TableId(type = IdType.AUTO)
    private Integer tableid;
    private String tablename;
    private Integer blid;
    private Integer fatherid;
    private String tableno;
    private Integer tablestatus;
    @TableField("resv_order")
    private String resvOrder;
    @TableField("`order`")
    private Integer orderField;
}
