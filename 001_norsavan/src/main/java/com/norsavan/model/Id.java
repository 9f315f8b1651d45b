/*
 * Maps the id table: a guid string key, set by the caller because IdType.INPUT generates nothing,
 * with a date.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("id")
public class Id {

    @TableId(type = IdType.INPUT)
    private String guid;
    private Date date;
}
