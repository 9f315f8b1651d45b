/*
 * Event whose constructor takes only the source; the CxjKdsSynchro payload is null until
 * setPmsOrder is called, so it must be set before publishing.
 */
package com.norsavan.event;

import com.norsavan.model.CxjKdsSynchro;

import org.springframework.context.ApplicationEvent;

public class UploadOrderEvent extends ApplicationEvent {

    private CxjKdsSynchro pmsOrder;

    public UploadOrderEvent(Object source) {
        super(source);
    }

    public CxjKdsSynchro getPmsOrder() {
        return pmsOrder;
    }

    public void setPmsOrder(CxjKdsSynchro pmsOrder) {
        this.pmsOrder = pmsOrder;
    }
}
