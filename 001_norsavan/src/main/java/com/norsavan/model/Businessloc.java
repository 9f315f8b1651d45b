/*
 * Maps one row of the businessloc table: a business location of a store (ognid) under an
 * auto-numbered key.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("businessloc")
public class Businessloc {

    private String blno;
    private String guid;
    private String blname;
    @TableId(type = IdType.AUTO)
    private Integer blid;
    private Integer status;
    private Integer ognid;
    /**
     * order is an SQL reserved word, so the column name is backtick-quoted to keep generated SQL
     * valid.
     */
    @TableField("`order`")
    private Integer order;
}
