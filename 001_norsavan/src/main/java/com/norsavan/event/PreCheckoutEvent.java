/*
 * Carries pre-checkout state to listeners: the event holds one PreCheckoutParams, which bundles
 * the table, the bill, its detail lines, the BillPreReq request and a flag for whether printing is
 * needed. The holder is built through setters and read through getParams. The event keeps a
 * reference, so all listeners share the same objects.
 */
package com.norsavan.event;

import com.norsavan.bean.BillPreReq;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class PreCheckoutEvent extends ApplicationEvent {

    private PreCheckoutParams params;

    public PreCheckoutEvent(Object source, PreCheckoutParams params) {
        super(source);
        this.params = params;
    }

    public PreCheckoutParams getParams() {
        return params;
    }

    public void setParams(PreCheckoutParams params) {
        this.params = params;
    }

    /**
     * No-argument holder whose object fields start null and whose printPreFlag starts false, so
     * skipping setPrintPreFlag leaves the flag reporting that no print is needed.
     */
    public static class PreCheckoutParams{

        private Table table;

        private Billlist billlist;

        private List<Billdetailedlist> billdetailedlists;

        private BillPreReq billPreReq;

        /**
         *  是否需要打印
         */
        private boolean printPreFlag;

        /**
         * Named getPrintPreFlag rather than isPrintPreFlag; JavaBeans accepts either prefix for a
         * boolean, so the property name stays printPreFlag.
         */
        public boolean getPrintPreFlag() {
            return printPreFlag;
        }

        public void setPrintPreFlag(boolean printPreFlag) {
            this.printPreFlag = printPreFlag;
        }

        public BillPreReq getBillPreReq() {
            return billPreReq;
        }

        public void setBillPreReq(BillPreReq billPreReq) {
            this.billPreReq = billPreReq;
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
