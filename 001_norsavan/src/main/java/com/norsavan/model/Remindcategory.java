package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps remindcategory rows, holding an auto-increment remindcid and an rcid.
 */
@Data
@TableName("remindcategory")
public class Remindcategory {

    @TableId(type = IdType.AUTO)
    private Integer remindcid;
    private Integer rcid;
}
