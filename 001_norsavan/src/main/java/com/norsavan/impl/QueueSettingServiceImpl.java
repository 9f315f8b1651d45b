/*
 * Manages the queue setting, above all its exclusions, which are kept as one comma-separated
 * string of integers. addExclusion and removeExclusion read the current values through
 * listExclusion, edit the sorted set, join it back with commas and write it. Each exclusion write
 * is followed by queueCache.loadExclusionSet, so the cache reloads after the database changes. The
 * bell, shock, broadcast and message updates write straight through and leave the cache alone.
 */
package com.norsavan.impl;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.norsavan.cache.QueueCache;
import com.norsavan.dao.QueueSettingDao;
import com.norsavan.model.QueueSetting;
import com.norsavan.service.QueueSettingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QueueSettingServiceImpl implements QueueSettingService {

    @Autowired
    private QueueCache queueCache;
    @Autowired
    private QueueSettingDao queueSettingDao;

    @Override
    public void createQueueSetting(QueueSetting queueSetting) {
        queueSettingDao.createQueueSetting(queueSetting);
    }

    @Override
    public QueueSetting getQueueSetting() {
        QueueSetting queueSetting = queueSettingDao.getQueueSetting();
        if(Objects.nonNull(queueSetting)){
            String exclusions = queueSetting.getExclusions();
            if(Objects.nonNull(exclusions)){
                List<String> exclusionList = Splitter.on(',').splitToList(exclusions);
                // Only the first three exclusions are returned: "4,7,9,12" comes back as "4,7,9",
                // while three or fewer are set back unchanged.
                if(exclusionList.size() > 3){
                    exclusions = exclusionList.get(0) + "," + exclusionList.get(1) + "," + exclusionList.get(2);
                }
                queueSetting.setExclusions(exclusions);
            }
        }
        return queueSetting;
    }

    @Override
    public void addExclusion(Integer exclusion) {
        // Read-modify-write: with "5,2" stored, adding 3 writes "2,3,5", and adding an existing
        // value writes the same set again. A null argument makes the TreeSet throw
        // NullPointerException.
        Set<Integer> exclusionList = listExclusion();
        exclusionList.add(exclusion);
        String exclusions = Joiner.on(',').join(exclusionList);
        queueSettingDao.updateExclusion(exclusions);
        queueCache.loadExclusionSet();
    }

    @Override
    public void removeExclusion(Integer exclusion) {
        Set<Integer> exclusionList = listExclusion();
        // Removing an absent value rewrites the set unchanged. Removing the last value writes an
        // empty string, which listExclusion reads back as an empty set.
        exclusionList.remove(exclusion);
        String exclusions = Joiner.on(',').join(exclusionList);
        queueSettingDao.updateExclusion(exclusions);
        queueCache.loadExclusionSet();
    }

    @Override
    public void updateExclusion(String exclusions) {
        queueSettingDao.updateExclusion(exclusions);
        queueCache.loadExclusionSet();
    }

    @Override
    public Set<Integer> listExclusion() {
        String exclusions = queueSettingDao.getExclusions();
        List<String> exclusionList = null;
        // Null or empty gives an empty set, because splitting an empty string would yield one
        // empty entry that parseInt rejects.
        if(Strings.isNullOrEmpty(exclusions)){
            exclusionList = new ArrayList<>();
        }else{
            exclusionList = Splitter.on(',').splitToList(exclusions);
        }
        // TreeSet sorts and drops duplicates, so "5,2,5" becomes {2,5}; entries with spaces or
        // non-digits make Integer.parseInt throw NumberFormatException.
        Set<Integer> exclusionSet = new TreeSet<>();
        exclusionList.stream().map(Integer::parseInt).forEach(i -> exclusionSet.add(i));
        return exclusionSet;
    }

    @Override
    public void updateIsBell(Boolean bell) {
        queueSettingDao.updateIsBell(bell);
    }

    @Override
    public void updateIsShock(Boolean shock) {
        queueSettingDao.updateIsShock(shock);
    }

    @Override
    public void updateIsBroadcast(Boolean broadcast) {
        queueSettingDao.updateIsBroadcast(broadcast);
    }

    @Override
    public void updateBroadcastMessage(String broadcastMessage) {
        queueSettingDao.updateBroadcastMessage(broadcastMessage);
    }

}
