/*
 * Spring application event carrying one Billlist and a boolean flag set by the publisher. The
 * boolean getter is named isFlag, following the JavaBeans convention for primitive booleans.
 */
package com.norsavan.event;

import com.norsavan.model.Billlist;

import org.springframework.context.ApplicationEvent;

public class LockOrderEvent extends ApplicationEvent {
    private Billlist billlist;
    private boolean flag;

    public LockOrderEvent(Object source, Billlist billlist, boolean flag) {
        super(source);
        this.billlist = billlist;
        this.flag = flag;
    }
    public Billlist getBilllist() {
        return billlist;
    }
    public boolean isFlag() {
        return flag;
    }
    public void setBilllist(Billlist billlist) {
        this.billlist = billlist;
    }
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
