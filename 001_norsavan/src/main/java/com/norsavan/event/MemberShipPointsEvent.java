/*
 * Spring application event carrying four strings: a bizContent payload, a bill id, a bill number
 * and ognno, each mutable through its setter.
 */
package com.norsavan.event;

import org.springframework.context.ApplicationEvent;

public class MemberShipPointsEvent extends ApplicationEvent {

    private String bizContent;
    private String billid;
    private String billno;
    private String ognno;

    /**
     * The arguments go in the order bizContent, billid, billno, ognno. All four are Strings, so
     * swapped arguments compile without error and only show up as wrong values in listeners.
     */
    public MemberShipPointsEvent(Object source, String bizContent, String billid, String billno, String ognno) {
        super(source);
        this.bizContent = bizContent;
        this.billid = billid;
        this.billno = billno;
        this.ognno = ognno;
    }

    public String getOgnno() {
        return ognno;
    }

    public void setOgnno(String ognno) {
        this.ognno = ognno;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public String getBizContent() {
        return bizContent;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }
}
