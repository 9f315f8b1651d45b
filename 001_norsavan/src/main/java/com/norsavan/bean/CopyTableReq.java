/*
 * Holds epno, tableno, changetableno and an Integer isprint.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class CopyTableReq {

    private String epno;
    private String tableno;
    private String changetableno;
    private Integer isprint;
}
