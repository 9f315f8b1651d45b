/*
 * Event carrying one Integer id, fixed at construction because the field is final with no setter;
 * being boxed, it may be null.
 */
package com.norsavan.event;

import org.springframework.context.ApplicationEvent;

public class PmsPrintEvent extends ApplicationEvent {

    private final Integer infoId;

    public PmsPrintEvent(Object source, Integer data) {
        super(source);
        this.infoId = data;
    }

    public Integer getInfoId() {
        return infoId;
    }
}
