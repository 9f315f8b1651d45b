package com.norsavan.dao;

import com.norsavan.bean.PaymenttypePercentBean;
import com.norsavan.model.Payment;
import com.norsavan.model.PaymentExtends;
import java.util.List;
import java.util.Map;

public interface PaymentDao extends BaseDao<Payment> {

    String getPmtype(Integer arg0);

    Map<String, Object> getPaymentSettingByPmid(Integer arg0);

    List<PaymentExtends> getByOgnid(Integer ognid, String type, String arg2, String automaticcheckout, String automaticpayment);

    List<Map<String, Object>> getPaymenttypePercent();

    void updatePaymenttypePercent(PaymenttypePercentBean ppb);
}
