/*
 * Lombok @Data paid bill with its ids, its pay time as a Date and its real price.
 */
package com.norsavan.bean;

import java.util.Date;
import lombok.Data;

@Data
public class MobilePaymentBill {

    private String billid;
    private String billno;
    private Date paytime;
    private Double realprice;
}
