/*
 * Twin of CanPanDtable; because they are distinct classes, their instances never compare equal.
 */
package com.norsavan.bean.canpan;

import lombok.Data;

@Data
public class CanPanTable {

    private Integer vid;
    private String tno;
    private String mno;
    private String vname;
    private String status;
}
