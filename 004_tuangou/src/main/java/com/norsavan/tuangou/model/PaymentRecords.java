/*
 * Holds one payment-flow entry that MeiTuanService fills after a successful consume, cancel,
 * confirm or refund and then serializes to JSON, so these field names become the JSON keys.
 */
package com.norsavan.tuangou.model;

import java.math.BigDecimal;
import java.util.Date;

public class PaymentRecords {
    private int ognid; //组织id
    /**
     * MeiTuanService sets 7 for coupon consume and cancel, and 21 for quick-pay order confirm and
     * refund.
     */
    private int paytype; //交易类型
    /**
     * Set from the isCancel argument: 0 for a consume or confirm, 1 for a cancel or refund.
     */
    private int payStatus;  //交易状态
    private String paybillno; //交易单号
    private String billno; //账单号
    /**
     * Built from the request's deal_price after Utils.changeY2F turns yuan into fen.
     */
    private BigDecimal amount; //金额
    /**
     * Text in yyyy-MM-dd HH:mm:ss form, unlike createdate, which keeps the Date object.
     */
    private String paytime; //交易时间
    private Date createdate;
    /**
     * MeiTuanService's only call sets it to 1.
     */
    private int paydesc;
    private int count;//交易账单数

    public int getOgnid() {
        return ognid;
    }

    public int getPaytype() {
        return paytype;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getPaybillno() {
        return paybillno;
    }

    public String getBillno() {
        return billno;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getPaytime() {
        return paytime;
    }

    public Date getCreatedate() {
        return createdate;
    }

    public int getPaydesc() {
        return paydesc;
    }

    public int getCount() {
        return count;
    }

    public void setOgnid(int ognid) {
        this.ognid = ognid;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPaybillno(String paybillno) {
        this.paybillno = paybillno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public void setPaydesc(int paydesc) {
        this.paydesc = paydesc;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
