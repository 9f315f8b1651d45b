/*
 * Lombok @Data queue entry with the same fields as QueueItemVO except epid, declared in a
 * different order.
 */
package com.norsavan.bean;

import java.util.Date;
import lombok.Data;

@Data
public class QueueTableVO {

    private String queueUuid;
    private String name;
    private String uuid;
    private Integer number;
    private Integer member;
    private Integer status;
    private Date createTime;
}
