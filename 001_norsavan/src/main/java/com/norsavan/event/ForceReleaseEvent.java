package com.norsavan.event;

import org.springframework.context.ApplicationEvent;

/**
 * Holds the table release message to broadcast, with a getter only.
 */
public class ForceReleaseEvent extends ApplicationEvent {

    private String msg;

    public ForceReleaseEvent(Object source, String msg) {
        super(source);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
