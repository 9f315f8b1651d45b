/*
 * Holds flag fields whose starting values differ: the first five Integer flags start at 0 through
 * their initialisers, the next three Integer flags start null, and the three int flags start at 0,
 * next to a list of Integer values.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class ThirdPartBean {

    /**
     * The initialisers run when an instance is built, so a bean made with the no-argument
     * constructor reports 0 here, not null, until a setter changes it.
     */
    private Integer usememberflag = 0;
    private Integer usediscounttypeflag = 0;
    private Integer membercouponsflag = 0;
    private Integer papercouponsflag = 0;
    private Integer oherdiscountflag = 0;
    private Integer serviceflag;
    private Integer teaflag;
    private Integer showdiscountflag;
    private List<Integer> thirdReportCategorys;
    private int integralcashflag;
    private int gratuityflag;
    private int timeoutflag;
}
