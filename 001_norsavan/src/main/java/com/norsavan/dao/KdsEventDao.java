/*
 * KdsEvent data access, adding lists of weight and sell-out events and a status update that takes
 * the whole event.
 */
package com.norsavan.dao;

import com.norsavan.model.KdsEvent;
import java.util.List;

public interface KdsEventDao extends BaseDao<KdsEvent> {

    List<KdsEvent> listWeightEvent();

    void updateStatus(KdsEvent kdsEvent);

    List<KdsEvent> listSellOutEvent();
}
