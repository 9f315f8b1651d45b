/*
 * Lombok @Data topping entry in which order is a String, while ToppingGroup holds order as an
 * Integer.
 */
package com.norsavan.bean.eco;

import lombok.Data;

@Data
public class EcoTopping {

    private Integer tpid;
    private String tpno;
    private Integer remarkid;
    private Integer addprice;
    private String order;
    private String tpname;
    private Integer count;
}
