/*
 * Ties one dishesno to a table name, bill, terminal and typecode.
 */
package com.norsavan.bean.kds;

import lombok.Data;

@Data
public class KdsSingleTable {

    private String tablename;
    private String terminalnumber;
    private String dishesno;
    private String billno;
    private String typecode;
}
