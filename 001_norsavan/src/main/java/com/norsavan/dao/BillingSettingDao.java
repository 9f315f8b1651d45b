/*
 * Reads BillingSetting rows by memberGrade or as one base record, and reads and updates notice
 * data by bill id.
 */
package com.norsavan.dao;

import com.norsavan.model.BillingSetting;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface BillingSettingDao extends BaseDao<BillingSetting> {

    List<BillingSetting> getByPeopleType(String memberGrade);

    BillingSetting getBase();

    /**
     * Each map is keyed by column label, with String values.
     */
    List<Map<String, String>> delayNoticeDataGet();

    void updateTimeMsgStatus(Serializable billid);
}
