package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

/**
 * Maps queueitem rows, keyed by a caller-supplied uuid, with a number, a status and a creation
 * time.
 */
@Data
@TableName("queueitem")
public class QueueItem {

    private Integer member;
    @TableId(type = IdType.INPUT)
    private String uuid;
    /**
     * Under the default camel-to-underscore mapping this field maps to queue_uuid, and createTime
     * likewise maps to create_time.
     */
    private String queueUuid;
    private Integer number;
    private Integer status;
    private Date createTime;
    private Integer epid;
}
