package com.norsavan.event;

import org.springframework.context.ApplicationEvent;

/**
 * Holds the id of the order to cancel, with a getter only.
 */
public class InvalidOrderEvent extends ApplicationEvent {

    private Long oid;

    public InvalidOrderEvent(Object source, Long oid) {
        super(source);
        this.oid = oid;
    }

    public Long getOid() {
        return oid;
    }
}
