/*
 * Holds shift fields; billshiftid is a String here but an Integer in BillShiftPrintReq.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class BillShiftReq {

    private int closeshifttype;
    private String epno;
    private String billshiftid;
    private List<PaymentReq> paymentdetails;
    private int ismang;
    private String computerip;
    private Integer datatype;
    private int type;
}
