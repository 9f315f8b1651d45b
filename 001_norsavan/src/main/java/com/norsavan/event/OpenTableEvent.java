/*
 * Spring application event for opening a table. It carries an OpenTableParams holder with the open
 * request, the Table, a Billlist and an int ptid. The publisher fills the holder through setters
 * and passes it to the constructor, and listeners read it back through getParams.
 */
package com.norsavan.event;

import com.norsavan.bean.OpenTableReq;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;

import org.springframework.context.ApplicationEvent;

public class OpenTableEvent extends ApplicationEvent {

    private OpenTableParams params;

    public OpenTableEvent(Object source, OpenTableParams params) {
        super(source);
        this.params =  params;
    }

    public OpenTableParams getParams() {
        return params;
    }

    public void setParams(OpenTableParams params) {
        this.params = params;
    }

    /**
     * A mutable static nested holder with a default constructor, so it can be built and filled
     * before any event exists.
     */
    public static class OpenTableParams{

        private OpenTableReq openTableReq;
        private Table table;
        private Billlist billlist;
        /**
         * ptid is a primitive int, so an unset value reads as 0, while the object fields left
         * unset read as null.
         */
        private int ptid;

        public int getPtid() {
            return ptid;
        }

        public void setPtid(int ptid) {
            this.ptid = ptid;
        }

        public OpenTableReq getOpenTableReq() {
            return openTableReq;
        }

        public void setOpenTableReq(OpenTableReq openTableReq) {
            this.openTableReq = openTableReq;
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
    }

}
