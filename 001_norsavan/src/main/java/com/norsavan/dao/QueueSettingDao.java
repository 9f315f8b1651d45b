/*
 * Mapper for the QueueSetting record: creates it, reads the whole setting with no key, and reads
 * or writes single fields one update at a time (the exclusions string, the bell, shock and
 * broadcast flags, and the broadcast message).
 */
package com.norsavan.dao;

import com.norsavan.model.QueueSetting;

public interface QueueSettingDao extends BaseDao<QueueSetting> {

    void createQueueSetting(QueueSetting queueSetting);

    QueueSetting getQueueSetting();

    void updateExclusion(String exclusions);

    String getExclusions();

    void updateIsBell(Boolean bell);

    void updateIsShock(Boolean shock);

    void updateIsBroadcast(Boolean broadcast);

    void updateBroadcastMessage(String broadcastMessage);
}
