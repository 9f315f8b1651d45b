package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps queue rows, keyed by a caller-supplied uuid, each with a name and integer min and max.
 */
@Data
@TableName("queue")
public class Queue {

    @TableId(type = IdType.INPUT)
    private String uuid;
    private String name;
    private Integer min;
    private Integer max;
}
