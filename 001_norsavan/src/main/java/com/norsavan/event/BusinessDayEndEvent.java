package com.norsavan.event;

import java.util.Map;

import org.springframework.context.ApplicationEvent;

/**
 * Holds whether the day end ran automatically and the request of a manual day end, with getters
 * only.
 */
public class BusinessDayEndEvent extends ApplicationEvent {

    private boolean auto;

    private Map<String, Object> req;

    public BusinessDayEndEvent(Object source, boolean auto, Map<String, Object> req) {
        super(source);
        this.auto = auto;
        this.req = req;
    }

    public boolean isAuto() {
        return auto;
    }

    public Map<String, Object> getReq() {
        return req;
    }
}
