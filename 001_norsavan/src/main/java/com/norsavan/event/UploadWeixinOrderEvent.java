/*
 * Event carrying a Billlist and an int bill source; the constructor takes the bill before the
 * source value, in the reverse of the field order.
 */
package com.norsavan.event;

import com.norsavan.model.Billlist;

import org.springframework.context.ApplicationEvent;

public class UploadWeixinOrderEvent extends ApplicationEvent {

    /**
     * Primitive int, so unlike the bill it can never be null; this class attaches no meaning to
     * its values.
     */
    private int billSource;

    private Billlist billlist;

    public UploadWeixinOrderEvent(Object source, Billlist billlist, int billSource) {
        super(source);
        this.billlist = billlist;
        this.billSource = billSource;
    }

    public Billlist getBilllist() {
        return billlist;
    }

    public void setBilllist(Billlist billlist) {
        this.billlist = billlist;
    }

    public int getBillSource() {
        return billSource;
    }

    public void setBillSource(int billSource) {
        this.billSource = billSource;
    }
}
