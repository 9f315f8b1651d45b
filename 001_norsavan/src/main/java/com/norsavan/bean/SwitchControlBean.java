/*
 * Lombok @Data holder of two Strings and one Integer value.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class SwitchControlBean {

    private String staffmeal;
    private Integer fvalue;
    private String uuid;
}
