/*
 * Lombok @Data queue item view with uuid, queueUuid, name, number, member, status, a creation Date
 * and epid.
 */
package com.norsavan.bean;

import java.util.Date;
import lombok.Data;

@Data
public class QueueItemVO {

    private String uuid;
    private String queueUuid;
    private String name;
    private Integer number;
    private Integer member;
    private Integer status;
    private Date createTime;
    private Integer epid;
}
