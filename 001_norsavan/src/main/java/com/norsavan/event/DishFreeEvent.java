/*
 * Spring application event carrying a list of Billdetailedlist lines alongside a Billlist and an
 * int dishFlag, all replaceable through setters.
 */
package com.norsavan.event;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class DishFreeEvent extends ApplicationEvent {

    private List<Billdetailedlist> dishFree;
    private Billlist billlist;
    private int dishFlag;

    public DishFreeEvent(Object source, List<Billdetailedlist> dishFree, int dishFlag, Billlist billlist) {
        super(source);
        this.dishFree = dishFree;
        this.dishFlag = dishFlag;
        this.billlist = billlist;
    }
    /**
     * This source-only constructor leaves dishFree and billlist null and dishFlag at 0. The
     * setters are the only way to fill them afterwards.
     */
    public DishFreeEvent(Object source) {
        super(source);
    }
    public List<Billdetailedlist> getDishFree() { return dishFree; }
    public Billlist getBilllist() { return billlist; }
    public int getDishFlag() { return dishFlag; }

    public void setDishFree(List<Billdetailedlist> dishFree) {this.dishFree = dishFree;}
    public void setBilllist(Billlist billlist) { this.billlist = billlist; }
    public void setDishFlag(int dishFlag) {this.dishFlag = dishFlag;}
}
