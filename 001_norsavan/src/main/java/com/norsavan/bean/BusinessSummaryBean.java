/*
 * Holds business summary figures as strings, with a list of maps for the bill pays.
 */
package com.norsavan.bean;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class BusinessSummaryBean {

    private String totalconsumes;
    private String outstandingamounts;
    private String payamounts;
    private String recharge;
    private String cancelrecharge;
    private String totalamount;
    private String excellent;
    private String memberavg;
    private String tableavg;
    /**
     * The four wm fields start as the string "0", so they never read null unless set to null;
     * wmbillavg and every other string field start null.
     */
    private String wmtotalconsumes = "0";
    private String wmtotalamount = "0";
    private String wmexcellent = "0";
    private String wmbillcounts = "0";
    private String wmbillavg;
    private String mdtotalconsumes;
    private String mdtotalamount;
    private String mdexcellent;
    private String dailytotalconsumes;
    private String booktotalamount;
    private List<Map<String, Object>> billpayList;
}
