/*
 * Declares queries for back and urge notices, and marking one notice's status by id either with or
 * without a result map. It also declares a batch insert of a list from the cloud, and marking a
 * whole list.
 */
package com.norsavan.service;

import com.norsavan.model.TakeOutFoodNotice;
import java.util.List;
import java.util.Map;

public interface TakeOutFoodNoticeService {

    Map<String, Object> getBackorder();

    Map<String, Object> getUrgeorder();

    Map<String, Object> updateNoticeStatus(String id);

    void updateNoticeStatusF(String id);

    void batchInserFromCloud(List<TakeOutFoodNotice> list);

    void updateNoticeStatusF(List<TakeOutFoodNotice> list);
}
