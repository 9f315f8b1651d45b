/*
 * Row of the spellfooddetailed table, tied to a bill by billid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("spellfooddetailed")
public class Spellfooddetailed {

    private String involveid;
    private String billid;
    /**
     * AUTO: leave spellfooddetailedid null on insert; the database assigns it and MyBatis-Plus
     * writes it back.
     */
    @TableId(type = IdType.AUTO)
    private Integer spellfooddetailedid;
    private String spellfoodname;
    private String spellfoodno;
    private String remark;
    /**
     * Backticks let the SQL keyword order be used as a column name.
     */
    @TableField("`order`")
    private Integer order;
}
