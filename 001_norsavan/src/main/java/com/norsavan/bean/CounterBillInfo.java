/*
 * Holds a billid, an Integer ognid, a paytime string and ognno.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class CounterBillInfo {

    private String billid;
    private Integer ognid;
    private String paytime;
    private String ognno;
}
