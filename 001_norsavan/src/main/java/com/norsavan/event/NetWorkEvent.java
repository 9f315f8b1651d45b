/*
 * Spring application event carrying only its source object and no other data.
 */
package com.norsavan.event;

import org.springframework.context.ApplicationEvent;

public class NetWorkEvent extends ApplicationEvent {

    public NetWorkEvent(Object source) {
        super(source);
    }
}
