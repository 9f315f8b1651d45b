/*
 * Lombok @Data pair of an outorderid and an action string.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class PinzhiWeixPlatformPull {

    private String outorderid;
    private String action;
}
