package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("queuesetting")
public class QueueSetting {

    private String uuid;
    private Boolean bell;
    private Boolean shock;
    private Boolean broadcast;
    private String broadcastMessage;
    private String exclusions;
}
