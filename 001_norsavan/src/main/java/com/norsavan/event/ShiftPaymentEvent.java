/*
 * Event carrying a ShiftPaymentParams holder with a string code, a BillShiftReq request and a
 * begin time; each field is set through its setter and is null until then.
 */
package com.norsavan.event;

import com.norsavan.bean.BillShiftReq;

import java.util.Date;

import org.springframework.context.ApplicationEvent;

public class ShiftPaymentEvent extends ApplicationEvent {

    private ShiftPaymentParams params;

    /**
     * ApplicationEvent requires a non-null source; params is stored unchecked.
     */
    public ShiftPaymentEvent(Object source, ShiftPaymentParams params) {
        super(source);
        this.params = params;
    }

    public ShiftPaymentParams getParams() {
        return params;
    }

    public void setParams(ShiftPaymentParams params) {
        this.params = params;
    }

    public static class ShiftPaymentParams{

        private String code;

        private BillShiftReq billShiftReq;

        /**
         * java.util.Date is mutable and is stored by reference, so a caller that later changes its
         * Date also changes what listeners read here.
         */
        private Date beginTime;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public BillShiftReq getBillShiftReq() {
            return billShiftReq;
        }

        public void setBillShiftReq(BillShiftReq billShiftReq) {
            this.billShiftReq = billShiftReq;
        }

        public Date getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(Date beginTime) {
            this.beginTime = beginTime;
        }
    }

}
