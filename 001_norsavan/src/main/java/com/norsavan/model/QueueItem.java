package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;

@Data
@TableName("queueitem")
public class QueueItem {

    private String member;
    private String uuid;
    private String queueUuid;
    private Integer number;
    private Integer status;
    private Date createTime;
    private Integer epid;
}
