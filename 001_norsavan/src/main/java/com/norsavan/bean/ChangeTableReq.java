/*
 * Holds epno, tableno, changetableno and an Integer isplot.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class ChangeTableReq {

    private String epno;
    private String tableno;
    private String changetableno;
    private Integer isplot;
}
