/*
 * Spring application event pairing a Table with a Bill named lastBill. Both are set by the
 * constructor and can be replaced later through setters.
 */
package com.norsavan.event;

import com.norsavan.model.Bill;
import com.norsavan.model.Table;

import org.springframework.context.ApplicationEvent;

public class CleanTableEvent extends ApplicationEvent {

    private Table table;

    private Bill lastBill;

    public CleanTableEvent(Object source, Table table, Bill lastBill) {
        super(source);
        this.table = table;
        this.lastBill = lastBill;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Bill getLastBill() {
        return lastBill;
    }

    public void setLastBill(Bill lastBill) {
        this.lastBill = lastBill;
    }
}
