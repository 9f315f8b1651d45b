/*
 * Lombok @Data pair of a String tableNo and a list of Billdetailedlist_WX rows, read through
 * getBilldetail_WX.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class WXBillTotalBean {

    private String tableNo;
    private List<Billdetailedlist_WX> billdetail_WX;
}
