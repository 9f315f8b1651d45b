/*
 * Spring application event carrying a Billlist together with a Table. Both come from the
 * constructor and can be replaced through setters on the event instance that all listeners share.
 */
package com.norsavan.event;

import com.norsavan.model.Billlist;
import com.norsavan.model.Table;

import org.springframework.context.ApplicationEvent;

public class MealModeChangeEvent extends ApplicationEvent {

    private Billlist billlist;

    private Table table;

    public MealModeChangeEvent(Object source, Billlist billlist, Table table) {
        super(source);
        this.billlist = billlist;
        this.table = table;
    }

    public Billlist getBilllist() {
        return billlist;
    }


    public void setBilllist(Billlist billlist) {
        this.billlist = billlist;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }
}
