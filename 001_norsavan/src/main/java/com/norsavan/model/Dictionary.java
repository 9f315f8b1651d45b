/*
 * Maps one row of the dictionary table: named, typed entries under an auto-numbered key that can
 * point to a father entry.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dictionary")
public class Dictionary {

    @TableId(type = IdType.AUTO)
    private Integer dnid;
    private String dnname;
    private String dnno;
    private Integer dntype;
    private Integer brandid;
    /**
     * order is an SQL reserved word, so the column name is backtick-quoted.
     */
    @TableField("`order`")
    private Integer order;
    /**
     * fatherid refers to another entry's dnid; it is an Integer wrapper, so it may be null.
     */
    private Integer fatherid;
    private Integer status;
    private Integer isdownload;
    private String brandnames;
}
