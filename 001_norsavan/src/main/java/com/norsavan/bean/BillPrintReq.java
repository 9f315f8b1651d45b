/*
 * Holds bill print fields; type and billtype read 0 when unset.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BillPrintReq {

    private int type;
    private int billtype;
    private String billno;
    private String epno;
    private String computerip;
}
