/*
 * Row of topping holding an addprice under a database-generated tpid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("topping")
public class Topping {

    private String tpname;
    @TableId(type = IdType.AUTO)
    private Integer tpid;
    private Integer remarkid;
    private Double addprice;
    private String tpno;
    /**
     * order is backtick-quoted in SQL. It is a String here, not an Integer as in
     * Spellfooddetailed.
     */
    @TableField("`order`")
    private String order;
}
