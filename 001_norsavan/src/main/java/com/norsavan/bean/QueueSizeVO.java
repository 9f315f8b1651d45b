/*
 * Lombok @Data size of a queue identified by its uuid and name.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class QueueSizeVO {

    private Integer size;
    private String uuid;
    private String name;
}
