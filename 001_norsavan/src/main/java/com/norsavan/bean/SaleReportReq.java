/*
 * Lombok @Data request that carries the filter values for a sales report. Most filters are
 * Strings, while type, committype and printtype are ints that read 0 when unset.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class SaleReportReq {

    private String rcids;
    private String dishesid;
    private String dishesno;
    private String mnemonic;
    private String isrecommend;
    private String epno;
    private String epnoKey;
    private String businesstype;
    private String querymode;
    private Integer billtype;
    /**
     * Declared as List<Object>, so nothing fixes the element type and readers must cast each
     * element; shifts below is the same.
     */
    private List<Object> blids;
    private int type;
    private List<Object> shifts;
    private String starttime;
    private String endtime;
    private int committype;
    private String cdids;
    private Integer ispractice;
    private String ispackageflag;
    private int printtype;
    private String computerip;
}
