/*
 * Holds one back-detail record; dbacktime is a java.util.Date, and ognid, waiterepid and useepid
 * are kept as strings.
 */
package com.norsavan.bean;

import java.util.Date;
import lombok.Data;

@Data
public class BillBackDetail_WXBean {

    private String ognid;
    private Integer billdetailedinvolveid;
    private Integer billdetailedid;
    private Double count;
    private Double czcount;
    private Date dbacktime;
    private String remark;
    private Integer printbackflag;
    private String waiterepid;
    private String useepid;
}
