/*
 * Same five fields as CanPanTable in a different order, with vid an Integer.
 */
package com.norsavan.bean.canpan;

import lombok.Data;

@Data
public class CanPanDtable {

    private String tno;
    private Integer vid;
    private String mno;
    private String vname;
    private String status;
}
