/*
 * Holds one bill as listed in a ChecklistBean: ids, table data, flags, payment data and totals.
 * Its dish summary sits in billdetailed and its pay rows in counterBillPay.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class CounterBill {

    private String billid;
    private String memberno;
    private Integer staffmealflag;
    private Integer appPayInAdvanceOrder;
    private String billno;
    private String tablename;
    private String tableno;
    private Integer notype;
    private Integer blid;
    private Integer tableid;
    private List<OrderDishesSummaryBean> billdetailed;
    private List<CounterBillPay> counterBillPay;
    private Integer dningtype;
    private Integer dstype;
    private String fastfoodno;
    private Integer invoiceflag;
    private Integer printflag;
    private Integer channels;
    private Integer payptid;
    private String paytime;
    private String pmname;
    /**
     * The three totals are Doubles and read null when unset.
     */
    private Double realprice;
    private Double totalconsume;
    private Double totalreceipts;
}
