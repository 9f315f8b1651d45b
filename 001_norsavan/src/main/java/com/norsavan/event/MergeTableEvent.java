/*
 * Spring application event describing a table merge: the main table, a list of tables in
 * mergeTalbes, a Billlist, a list of further Billlists, a list of detail lines and an int type.
 * Values are set only in the constructor and exposed through getters, with no setters.
 */
package com.norsavan.event;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class MergeTableEvent extends ApplicationEvent {

    private Table table;

    private List<Table> mergeTalbes;

    private Billlist billlist;

    private List<Billlist> backBilllists;

    private List<Billdetailedlist> billdetailedlists;

    private int type;

    /**
     * Three of the six payload arguments are Lists, with table and billlist placed between them.
     * Callers must pass them in exactly this order, since the compiler only catches a swap when
     * the element types differ.
     */
    public MergeTableEvent(Object source, Table table, List<Table> mergeTalbes, Billlist billlist,
                           List<Billlist> backBilllists, List<Billdetailedlist> billdetailedlists, int type) {
        super(source);
        this.table = table;
        this.mergeTalbes = mergeTalbes;
        this.billlist = billlist;
        this.backBilllists = backBilllists;
        this.billdetailedlists = billdetailedlists;
        this.type = type;
    }

    public Table getTable() {
        return table;
    }

    /**
     * The getters return the stored list references directly, so a listener that modifies a list
     * changes it for every later listener.
     */
    public List<Table> getMergeTalbes() {
        return mergeTalbes;
    }

    public Billlist getBilllist() {
        return billlist;
    }

    public List<Billlist> getBackBilllists() {
        return backBilllists;
    }

    public List<Billdetailedlist> getBilldetailedlists() {
        return billdetailedlists;
    }

    public int getType() {
        return type;
    }

}
