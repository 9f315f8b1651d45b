/*
 * Declares QueueSetting create and read, exclusion management by a single Integer or by a whole
 * string, and setters for the bell, shock and broadcast flags and the broadcast message.
 */
package com.norsavan.service;

import com.norsavan.model.QueueSetting;
import java.util.Set;

public interface QueueSettingService {

    void createQueueSetting(QueueSetting queueSetting);

    QueueSetting getQueueSetting();

    void addExclusion(Integer exclusion);

    void removeExclusion(Integer exclusion);

    void updateExclusion(String exclusions);

    /**
     * Exclusions come back as a Set, so no duplicate appears in the result.
     */
    Set<Integer> listExclusion();

    void updateIsBell(Boolean bell);

    void updateIsShock(Boolean shock);

    void updateIsBroadcast(Boolean broadcast);

    void updateBroadcastMessage(String broadcastMessage);
}
