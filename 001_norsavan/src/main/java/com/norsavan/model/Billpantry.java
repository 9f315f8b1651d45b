/*
 * Maps the billpantry table, pairing an auto-numbered row with a billdetailedid.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billpantry")
public class Billpantry {

    /**
     * The key is spelled bilpantryid; since columns are mapped from field names, renaming it would
     * break the mapping.
     */
    @TableId(type = IdType.AUTO)
    private Integer bilpantryid;
    private Integer billdetailedid;
}
