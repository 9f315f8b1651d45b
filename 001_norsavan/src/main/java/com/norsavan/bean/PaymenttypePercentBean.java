/*
 * Lombok @Data pair of a pmtype and a Double shishoupercent.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class PaymenttypePercentBean {

    private Integer pmtype;
    private Double shishoupercent;
}
