/*
 * Event wrapping a single PosBackDishesBeanReq, which is passed at construction, held by reference
 * and replaceable through the setter.
 */
package com.norsavan.event;

import com.norsavan.bean.eco.PosBackDishesBeanReq;

import org.springframework.context.ApplicationEvent;

public class PosBackDishesEvent extends ApplicationEvent {

    private PosBackDishesBeanReq posBackDishesBeanReq;

    public PosBackDishesEvent(Object source, PosBackDishesBeanReq posBackDishesBeanReq) {
        super(source);
        this.posBackDishesBeanReq = posBackDishesBeanReq;
    }

    public PosBackDishesBeanReq getPosBackDishesBeanReq() {
        return posBackDishesBeanReq;
    }

    public void setPosBackDishesBeanReq(PosBackDishesBeanReq posBackDishesBeanReq) {
        this.posBackDishesBeanReq = posBackDishesBeanReq;
    }

    /**
     * Replaces EventObject's default text, which shows the source, with the request's own toString
     * output; a null request prints as the word null.
     */
    @Override
    public String toString() {
        return "PosBackDishesEvent(posBackDishesBeanReq=" + this.getPosBackDishesBeanReq() + ")";
    }
}
