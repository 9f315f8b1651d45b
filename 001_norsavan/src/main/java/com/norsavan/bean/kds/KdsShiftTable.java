/*
 * Table move message for a bill: billno with oldtablename and the new tablename.
 */
package com.norsavan.bean.kds;

import lombok.Data;

@Data
public class KdsShiftTable {

    private String typecode;
    private String terminalnumber;
    private String billno;
    private String oldtablename;
    private String tablename;
}
