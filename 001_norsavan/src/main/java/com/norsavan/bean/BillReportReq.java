/*
 * Holds the filters of a bill report; blids and shifts are lists of Object, so their elements
 * carry no fixed type.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class BillReportReq {

    private String tableno;
    private String billno;
    private String memberno;
    private String pmids;
    private List<Object> blids;
    private String dnname;
    private String practicename;
    private String businesstype;
    private String source;
    private List<Object> shifts;
    private String dishesid;
    private String dnid;
    private String practiceid;
    private Integer changnameflag;
    /**
     * type is a primitive int and reads 0 when unset, unlike committype.
     */
    private int type;
    private String dishesname;
    private String shift;
    private Integer committype;
    private String epno;
    private String starttime;
    private String endtime;
}
