/*
 * Event wrapping one PosCheckOutReq given at construction; the request is held by reference, so
 * changes one listener makes to it are seen by later ones, and the setter can swap it out.
 */
package com.norsavan.event;

import com.norsavan.bean.eco.PosCheckOutReq;

import org.springframework.context.ApplicationEvent;

public class PosCheckOutEvent extends ApplicationEvent {

    private PosCheckOutReq posCheckOutReq;

    public PosCheckOutEvent(Object source, PosCheckOutReq posCheckOutReq) {
        super(source);
        this.posCheckOutReq = posCheckOutReq;
    }

    public PosCheckOutReq getPosCheckOutReq() {
        return posCheckOutReq;
    }

    public void setPosCheckOutReq(PosCheckOutReq posCheckOutReq) {
        this.posCheckOutReq = posCheckOutReq;
    }
}
