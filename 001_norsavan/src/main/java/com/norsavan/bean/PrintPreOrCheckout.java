/*
 * Lombok @Data print data for a bill. It holds the billno, nsrsbh and qrcode strings, open and
 * money times as Dates, guest count, staff, table and hotel details, and the bill's
 * Billdetailedlist lines.
 */
package com.norsavan.bean;

import com.norsavan.model.Billdetailedlist;
import java.util.Date;
import java.util.List;
import lombok.Data;

@Data
public class PrintPreOrCheckout {

    private String billno;
    private String nsrsbh;
    private String qrcode;
    private Date opentime;
    private Date moneytime;
    private Integer peosonnum;
    private String useepname;
    private String useepno;
    private String epname;
    private String epno;
    private String tableno;
    private String hotelname;
    private String hoteltel;
    private String hoteladdress;
    private List<Billdetailedlist> billdetailedlists;
}
