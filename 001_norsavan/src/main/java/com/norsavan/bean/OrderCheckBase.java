/*
 * Lombok @Data triple of a type, a number and a price.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class OrderCheckBase {

    private Integer type;
    private Integer num;
    private Double price;
}
