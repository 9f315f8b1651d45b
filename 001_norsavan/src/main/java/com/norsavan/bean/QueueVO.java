/*
 * Lombok @Data queue with a uuid, a name and Integer min and max bounds.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class QueueVO {

    private Integer min;
    private Integer max;
    private String uuid;
    private String name;
}
