/*
 * Event pairing a PosBackDishesEvent with an OrderDishEvent, so one publication carries both
 * payloads; either may be null or replaced through its setter.
 */
package com.norsavan.event;

import org.springframework.context.ApplicationEvent;

public class TurnFoodEvent extends ApplicationEvent {

    private PosBackDishesEvent event;

    private OrderDishEvent eventT;

    public TurnFoodEvent(Object source, PosBackDishesEvent event, OrderDishEvent eventT) {
        super(source);
        this.event = event;
        this.eventT = eventT;
    }

    public PosBackDishesEvent getEvent() {
        return event;
    }

    public OrderDishEvent getEventT() {
        return eventT;
    }

    public void setEvent(PosBackDishesEvent event) {
        this.event = event;
    }

    public void setEventT(OrderDishEvent eventT) {
        this.eventT = eventT;
    }

    /**
     * Joins both nested events' text: the first prints its request, while OrderDishEvent keeps
     * EventObject's form showing only its class name and source.
     */
    @Override
    public String toString() {
        return "TurnFoodEvent(event=" + this.getEvent() + ", eventT=" + this.getEventT() + ")";
    }
}
