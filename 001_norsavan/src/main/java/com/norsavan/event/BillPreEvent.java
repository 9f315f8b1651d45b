/*
 * Spring application event wrapping one Billlist. The payload is mutable, so a setBilllist call in
 * one listener is visible to the listeners that run after it.
 */
package com.norsavan.event;

import com.norsavan.model.Billlist;

import org.springframework.context.ApplicationEvent;

public class BillPreEvent extends ApplicationEvent {

    private Billlist billlist;
    public BillPreEvent(Object source, Billlist billlist) {
        super(source);
        this.billlist = billlist;
    }

    public Billlist getBilllist() {
        return billlist;
    }

    public void setBilllist(Billlist billlist) {
        this.billlist = billlist;
    }
}
