/*
 * Maps the billorder table: one auto-numbered key plus the rsvncid value stored with it.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billorder")
public class Billorder {

    /**
     * With IdType.AUTO the database assigns the key, and MyBatis-Plus writes it back into
     * billorderid after an insert.
     */
    @TableId(type = IdType.AUTO)
    private Integer billorderid;
    private Integer rsvncid;
}
