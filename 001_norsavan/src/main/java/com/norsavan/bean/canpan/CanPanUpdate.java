/*
 * Lombok @Data holder of a String time and two Integer codes.
 */
package com.norsavan.bean.canpan;

import lombok.Data;

@Data
public class CanPanUpdate {

    private String time;
    private Integer status;
    private Integer type;
}
