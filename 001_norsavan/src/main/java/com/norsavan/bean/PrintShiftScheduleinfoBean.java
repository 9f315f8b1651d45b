/*
 * Lombok @Data line of an item name with an amount and a difference, both stored as strings.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class PrintShiftScheduleinfoBean {

    private String itemname;
    private String amount;
    private String differenceamount;
}
