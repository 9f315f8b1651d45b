/*
 * Event wrapping one PosBillReverseReq; the constructor argument is stored in the field req, which
 * getReq and setReq expose and which can be replaced after construction.
 */
package com.norsavan.event;

import com.norsavan.bean.eco.PosBillReverseReq;

import org.springframework.context.ApplicationEvent;

public class PosBillReverseEvent extends ApplicationEvent {

    private PosBillReverseReq req;

    public PosBillReverseEvent(Object source, PosBillReverseReq posBillReverseReq) {
        super(source);
        this.req = posBillReverseReq;
    }


    public PosBillReverseReq getReq() {
        return req;
    }

    public void setReq(PosBillReverseReq req) {
        this.req = req;
    }
}
