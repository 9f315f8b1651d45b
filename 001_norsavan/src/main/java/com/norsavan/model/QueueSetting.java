package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * Maps queuesetting rows, keyed by a caller-set uuid. Each row holds Boolean switches and a
 * broadcast message.
 */
@Data
@TableName("queuesetting")
public class QueueSetting {

    @TableId(type = IdType.INPUT)
    private String uuid;
    /**
     * Boolean wrappers, so a row read back may hold null rather than false.
     */
    private Boolean bell;
    private Boolean shock;
    private Boolean broadcast;
    private String broadcastMessage;
    private String exclusions;
}
