/*
 * Lombok @Data row with in and out times as strings. active and useepid are int fields and default
 * to 0.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class ManagerInspectBean {

    private String intime;
    private String outtime;
    private int active;
    private int useepid;
    private String shift;
    private String gathering;
    private String epname;
    private Integer datatype;
}
