/*
 * Row of userquickkeys mapping a quickkeysid and keyvalue to an epid held as text.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("userquickkeys")
public class UserQuickkeys {

    /**
     * epno is exist = false: it is filled in memory and is not a column.
     */
    @TableField(exist = false)
    private String epno;
    private String epid;
    private Integer quickkeysid;
    private String quickkeysname;
    private String keyvalue;
}
