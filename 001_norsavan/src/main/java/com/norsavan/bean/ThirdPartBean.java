package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class ThirdPartBean {

    private Integer usememberflag;
    private Integer usediscounttypeflag;
    private Integer membercouponsflag;
    private Integer papercouponsflag;
    private Integer oherdiscountflag;
    private Integer serviceflag;
    private Integer teaflag;
    private Integer showdiscountflag;
    private List<Integer> thirdReportCategorys;
    private int integralcashflag;
    private int gratuityflag;
    private int timeoutflag;
}
