package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps remarktype rows through MyBatis-Plus. The database assigns remarkid, and order is a quoted
 * column.
 */
@Data
@TableName("remarktype")
public class RemarkType {

    @TableId(type = IdType.AUTO)
    private Integer remarkid;
    private Integer selectflag;
    private Integer selectcount;
    private String backcolor;
    /**
     * Backtick-quoted because order is a reserved SQL word; without the quotes the generated SQL
     * would fail.
     */
    @TableField("`order`")
    private Integer order;
    private String remarktypename;
}
