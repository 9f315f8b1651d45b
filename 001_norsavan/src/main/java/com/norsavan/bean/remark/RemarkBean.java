/*
 * One remark option: dnname, dnid and an int remarkid that defaults to 0.
 */
package com.norsavan.bean.remark;

import lombok.Data;

@Data
public class RemarkBean {

    private String dnname;
    private Integer dnid;
    private int remarkid;
}
