/*
 * Spring application event carrying only its source object and no payload.
 */
package com.norsavan.event;

import org.springframework.context.ApplicationEvent;

public class BackDishEvent extends ApplicationEvent {

    public BackDishEvent(Object source) {
        super(source);
    }
}
