/*
 * Spring application event that hands a BillDataBean to listeners. Every listener receives the
 * same event object, so a payload replaced through the setter is seen by listeners that run later.
 */
package com.norsavan.event;

import com.norsavan.bean.BillDataBean;

import org.springframework.context.ApplicationEvent;

public class BackPaymentEvent extends ApplicationEvent {

    private BillDataBean billData;

    public BackPaymentEvent(Object source, BillDataBean billData) {
        super(source);
        this.billData = billData;
    }

    public BillDataBean getBillData() {
        return billData;
    }

    public void setBillData(BillDataBean billData) {
        this.billData = billData;
    }
}
