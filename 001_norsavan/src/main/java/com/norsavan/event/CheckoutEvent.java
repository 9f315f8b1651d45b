/*
 * Spring application event that bundles a checkout's data into one CheckoutParams holder: the
 * table, the bill, its detail lines, its payments and the request. The publisher fills
 * CheckoutParams through setters before constructing the event, and listeners read it back through
 * getParams. Nothing is validated, so any field left unset arrives as null.
 */
package com.norsavan.event;

import com.norsavan.bean.CheckOutReq;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Table;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class CheckoutEvent extends ApplicationEvent {

    private CheckoutParams params;

    public CheckoutEvent(Object source, CheckoutParams params) {
        super(source);
        this.params = params;
    }

    public CheckoutParams getParams() {
        return params;
    }

    public void setParams(CheckoutParams params) {
        this.params = params;
    }

    /**
     * A mutable holder with a default constructor. It is static nested, so it can be created
     * without an event instance and filled field by field.
     */
    public static class CheckoutParams{

        private Table table;
        private Billlist billlist;
        private List<Billdetailedlist> billdetailedlists;
        private List<Billpay> billpays;
        private CheckOutReq checkOutReq;

        public CheckOutReq getCheckOutReq() {
            return checkOutReq;
        }

        public void setCheckOutReq(CheckOutReq checkOutReq) {
            this.checkOutReq = checkOutReq;
        }

        public List<Billpay> getBillpays() {
            return billpays;
        }

        public void setBillpays(List<Billpay> billpays) {
            this.billpays = billpays;
        }

        public Table getTable() {
            return table;
        }

        public void setTable(Table table) {
            this.table = table;
        }

        public Billlist getBilllist() {
            return billlist;
        }

        public void setBilllist(Billlist billlist) {
            this.billlist = billlist;
        }

        public List<Billdetailedlist> getBilldetailedlists() {
            return billdetailedlists;
        }

        public void setBilldetailedlists(List<Billdetailedlist> billdetailedlists) {
            this.billdetailedlists = billdetailedlists;
        }
    }


}
