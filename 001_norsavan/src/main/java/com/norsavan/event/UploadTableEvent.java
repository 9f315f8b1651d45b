/*
 * Event wrapping one PosUploadTableReq, supplied at construction and replaceable through its
 * setter.
 */
package com.norsavan.event;

import com.norsavan.bean.eco.PosUploadTableReq;

import org.springframework.context.ApplicationEvent;

public class UploadTableEvent extends ApplicationEvent {

    private PosUploadTableReq posUploadTableReq;

    public UploadTableEvent(Object source, PosUploadTableReq posUploadTableReq) {
        super(source);
        this.posUploadTableReq = posUploadTableReq;
    }

    public PosUploadTableReq getPosUploadTableReq() {
        return posUploadTableReq;
    }

    public void setPosUploadTableReq(PosUploadTableReq posUploadTableReq) {
        this.posUploadTableReq = posUploadTableReq;
    }

    /**
     * Overrides EventObject's default text so that the request's own toString output is shown
     * instead of the source; a null request prints as null.
     */
    @Override
    public String toString() {
        return "UploadTableEvent(posUploadTableReq=" + this.getPosUploadTableReq() + ")";
    }
}
