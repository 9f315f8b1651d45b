/*
 * Lombok @Data practice chosen for a dish, with its id, name and amount.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class OrderPracticeReq {

    private Integer practiceid;
    private String practicename;
    private Double practiceamount;
}
