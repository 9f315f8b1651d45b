/*
 * Lombok @Data order line in which dishescount is a Double, so fractional quantities fit, and
 * ordertime is a java.util.Date.
 */
package com.norsavan.bean.canpan;

import java.util.Date;
import lombok.Data;

@Data
public class CanPanOrderDishes {

    private String dishesno;
    private String dishesname;
    private Double dishescount;
    private String tableno;
    private Integer menuid;
    private String computerip;
    private Integer orderuserid;
    private Date ordertime;
}
