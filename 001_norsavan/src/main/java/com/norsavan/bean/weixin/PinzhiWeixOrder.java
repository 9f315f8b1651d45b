/*
 * Whole order: outorderid and table, amounts such as consume, discountamount, totalconsume,
 * freeAmount and pricediff, member details, paytime and datetime as strings, and two child lists.
 * billpays holds PinzhiBillPay entries, while billdetaileds holds PinzhiBillDetailed lines, each
 * of which may carry PinzhiPackItems.
 */
package com.norsavan.bean.weixin;

import java.util.List;
import lombok.Data;

@Data
public class PinzhiWeixOrder {

    private String outorderid;
    private String tainumber;
    private Double consume;
    private Integer dsid;
    private Integer dstype;
    private Double discountamount;
    private Double dandiscountamount;
    private Double vouchernoconsume;
    private Double totalconsume;
    private Double freeAmount;
    private String memberno;
    /**
     * A Double here, while the field of the same name on PinzhiBillDetailed is an Integer.
     */
    private Double specialoffer;
    private Double pricediff;
    private String billremark;
    private String memberphone;
    private String membertype;
    private String membername;
    private String paytime;
    private String datetime;
    private Integer payuserid;
    private List<PinzhiBillPay> billpays;
    private Integer member;
    private List<PinzhiBillDetailed> billdetaileds;
}
