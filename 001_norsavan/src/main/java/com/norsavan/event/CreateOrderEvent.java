/*
 * Spring application event for order creation with two constructors: one takes a full BillDataBean
 * and the other only a bill id, each alongside an Integer order type.
 */
package com.norsavan.event;

import com.norsavan.bean.BillDataBean;

import org.springframework.context.ApplicationEvent;

public class CreateOrderEvent extends ApplicationEvent {

    private String billId;
    private BillDataBean billData;
    private Integer orderType;

    /**
     * billId stays null on this path, so listeners can tell the two forms apart by which field is
     * set.
     */
    public CreateOrderEvent(Object source, BillDataBean billData, Integer orderType) {
        super(source);
        this.billData = billData;
        this.orderType = orderType;
    }

    /**
     * billData stays null on this path, so listeners need the id to look the bill up themselves.
     */
    public CreateOrderEvent(Object source, String billId, Integer orderType){
        super(source);
        this.billId = billId;
        this.orderType = orderType;
    }

    public BillDataBean getBillData() {
        return billData;
    }

    public void setBillData(BillDataBean billData) {
        this.billData = billData;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }
}
