/*
 * Lombok @Data bill header for a table; apart from datetime, which is a java.util.Date, its fields
 * are Strings or wrapper numbers, so any of them may be null.
 */
package com.norsavan.bean;

import java.util.Date;
import lombok.Data;

@Data
public class TableBillBean {

    private Integer value1;
    private Integer value2;
    private Integer value3;
    private Date datetime;
    private String billid;
    private Integer member;
    private Integer useepid;
    private String message;
    private String group2;
    private Double tea;
    private Double service;
    private String lowest;
    private Integer tables;
    private String teaName;
    private String serviceName;
}
