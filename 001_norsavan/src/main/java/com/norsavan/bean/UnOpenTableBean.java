/*
 * Lombok @Data pair of a String tablename and an Integer tableid.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class UnOpenTableBean {

    private String tablename;
    private Integer tableid;
}
