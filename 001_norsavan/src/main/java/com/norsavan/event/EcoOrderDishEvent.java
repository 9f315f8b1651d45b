/*
 * Spring application event carrying a dish order: the table, the ordering user, a Billlist with
 * its detail lines, an Integer ecoSource and the original OrderDishesReq. The single constructor
 * sets all six fields at once, and each can be replaced through a setter on the instance that
 * every listener shares.
 */
package com.norsavan.event;

import com.norsavan.bean.OrderDishesReq;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class EcoOrderDishEvent extends ApplicationEvent {

    private Table table;

    // pms
    private Billlist billlistPms;

    /**
     * This list sits beside billlistPms and shares its Pms suffix, so the publisher supplies the
     * two together.
     */
    private List<Billdetailedlist> billdetailedlistListsPms;

    /**
     * This is a boxed Integer, so it is null if the publisher passes none, and listeners reading
     * it as an int would then throw NullPointerException.
     */
    private Integer ecoSource;

    private OrderDishesReq orderDishesReq;

    private Userinfo userinfo;

    /**
     * The parameter order differs from the field order: userinfo comes second, then the two Pms
     * values, with table fifth. Positional calls must follow this signature, not the layout of the
     * fields.
     */
    public EcoOrderDishEvent(Object source, Userinfo userinfo, Billlist billlistPms, List<Billdetailedlist> billdetailedlistListsPms, Table table, Integer ecoSource, OrderDishesReq orderDishesReq) {
        super(source);
        this.billlistPms = billlistPms;
        this.billdetailedlistListsPms = billdetailedlistListsPms;
        this.table = table;
        this.ecoSource = ecoSource;
        this.orderDishesReq = orderDishesReq;
        this.userinfo = userinfo;
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(Userinfo userinfo) {
        this.userinfo = userinfo;
    }

    public OrderDishesReq getOrderDishesReq() {
        return orderDishesReq;
    }

    public void setOrderDishesReq(OrderDishesReq orderDishesReq) {
        this.orderDishesReq = orderDishesReq;
    }

    public Billlist getBilllistPms() {
        return billlistPms;
    }

    public void setBilllistPms(Billlist billlistPms) {
        this.billlistPms = billlistPms;
    }

    public List<Billdetailedlist> getBilldetailedlistListsPms() {
        return billdetailedlistListsPms;
    }

    public void setBilldetailedlistListsPms(List<Billdetailedlist> billdetailedlistListsPms) {
        this.billdetailedlistListsPms = billdetailedlistListsPms;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Integer getEcoSource() {
        return ecoSource;
    }

    public void setEcoSource(Integer ecoSource) {
        this.ecoSource = ecoSource;
    }
}
