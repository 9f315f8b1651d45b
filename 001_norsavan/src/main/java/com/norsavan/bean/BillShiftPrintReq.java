/*
 * Holds payment detail rows with epno, billshiftid, ismang and computerip; ismang reads 0 when
 * unset.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class BillShiftPrintReq {

    private List<PaymentReq> paymentdetails;
    private String epno;
    private Integer billshiftid;
    private int ismang;
    private String computerip;
}
