/*
 * Event carrying a PaymentListEventParam, which pairs a CafeteriaDeposit with a flag telling
 * whether a deposit is to be collected.
 */
package com.norsavan.event;

import com.norsavan.bean.CafeteriaDeposit;

import org.springframework.context.ApplicationEvent;

public class UpdatePaymentListEvent extends ApplicationEvent {

    private PaymentListEventParam paymentListEventParam;

    public PaymentListEventParam getPaymentListEventParam() {
        return paymentListEventParam;
    }

    public void setPaymentListEventParam(PaymentListEventParam paymentListEventParam) {
        this.paymentListEventParam = paymentListEventParam;
    }

    /**
     * ApplicationEvent still requires a non-null source here, while the param is stored unchecked
     * and may be null.
     */
    public UpdatePaymentListEvent(Object source, PaymentListEventParam paymentListEventParam) {
        super(source);
        this.paymentListEventParam = paymentListEventParam;
    }


    /**
     * Filled through setters only: cafeteriaDeposit starts null and collectDepositFlag starts
     * false, so an unset flag reads as no deposit collection.
     */
    public static class PaymentListEventParam{

        private CafeteriaDeposit cafeteriaDeposit;

        private boolean collectDepositFlag;

        public boolean isCollectDepositFlag() {
            return collectDepositFlag;
        }

        public void setCollectDepositFlag(boolean collectDepositFlag) {
            this.collectDepositFlag = collectDepositFlag;
        }

        public CafeteriaDeposit getCafeteriaDeposit() {
            return cafeteriaDeposit;
        }

        public void setCafeteriaDeposit(CafeteriaDeposit cafeteriaDeposit) {
            this.cafeteriaDeposit = cafeteriaDeposit;
        }
    }
}
