/*
 * Holds income query filters; searchType reads 0 when unset, and blids is a list of Object.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class BusinessIncomeReq {

    private List<Integer> ptids;
    private String businesstype;
    private Integer querymode;
    private int searchType;
    private List<Object> blids;
    private String beginTime;
    private String endTime;
    private String computerip;
    private String blidname;
    private String ptname;
}
