/*
 * Lombok @Data dish operation row in which count and czcount are kept as strings, not numbers.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class OperationOrderBean {

    private String dishesNo;
    private String dishesName;
    private String count;
    private String czcount;
    private String dishesType;
}
