/*
 * Maps one row of the billselfhelp table. With no @TableId field, MyBatis-Plus has no key for it,
 * so rows are read and changed only through query wrappers.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("billselfhelp")
public class Billselfhelp {

    private String billid;
    private Integer blid;
    /**
     * paydate is a String here, so comparisons against it are string comparisons.
     */
    private String paydate;
    private Integer ognid;
    private Integer openptid;
    private Integer payptid;
    private Integer stid;
    private Integer tableid;
    private Integer payshift;
    private Double liushui;
    private Double realamount;
    private Integer businesstype;
    private Integer iszzdd;
    private Integer iszzjz;
}
