/*
 * Declares argument-free reads of a MobilePaymentForPos setting, an AomiConfig, one AmPayFlow and
 * all MobilePayment rows. It also declares insert and update of an AmPayFlow and an update keyed
 * by a date String.
 */
package com.norsavan.dao;

import com.norsavan.bean.MobilePaymentForPos;
import com.norsavan.model.AmPayFlow;
import com.norsavan.model.AomiConfig;
import com.norsavan.model.MobilePayment;
import java.util.List;

public interface MobilePaymentDao extends BaseDao<MobilePayment> {

    MobilePaymentForPos getMobilepaymentByOgnid();

    AomiConfig getAomiConfig();

    AmPayFlow getAmPayFlow();

    void insertAmPayFlow(AmPayFlow amPayFlow);

    void updateAmPayFlow(AmPayFlow amPayFlow);

    void updateAomiBillTransactionFlow(String date);

    List<MobilePayment> getMobilePayment();
}
