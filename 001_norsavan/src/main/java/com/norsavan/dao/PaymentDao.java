/*
 * Adds Payment reads by pmtype, a settings map per pmid, and PaymentExtends rows per organization
 * filtered by four values. It also reads and updates the payment type percentages.
 */
package com.norsavan.dao;

import com.norsavan.bean.PaymenttypePercentBean;
import com.norsavan.model.Payment;
import com.norsavan.model.PaymentExtends;
import java.util.List;
import java.util.Map;

public interface PaymentDao extends BaseDao<Payment> {

    List<Payment> getPmtype(Integer pmtype);

    Map<String, Object> getPaymentSettingByPmid(Integer pmid);

    /**
     * Five unannotated arguments bind by position: ognid, type, isotherpay, automaticcheckout,
     * automaticpayment.
     */
    List<PaymentExtends> getByOgnid(Integer ognid, String type, Integer isotherpay, String automaticcheckout, String automaticpayment);

    List<Map<String, Object>> getPaymenttypePercent();

    void updatePaymenttypePercent(PaymenttypePercentBean ppb);
}
