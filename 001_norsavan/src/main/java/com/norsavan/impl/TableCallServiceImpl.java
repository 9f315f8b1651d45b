/*
 * Records, lists and closes table calls, returns beeper configuration for a computer IP, and
 * deletes calls by date. Each method except clearByDate returns a map with "code" ("0" on success,
 * "1" when the looked-up record is missing), a "msg" map and, for the listing methods, a "list".
 * The "msg" map carries its text as its only key, with a null value. insert and update look up
 * their record first and return code "1" without writing when it is absent. insert, update and
 * clearByDate run inside transactions.
 */
package com.norsavan.impl;

import com.norsavan.dao.BeeperDao;
import com.norsavan.dao.TableCallDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Beeper;
import com.norsavan.model.Table;
import com.norsavan.model.TableCall;
import com.norsavan.service.CacheService;
import com.norsavan.service.TableCallService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TableCallServiceImpl implements TableCallService {

    @Autowired
    private TableCallDao tableCallDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private BeeperDao beeperDao;

    @Override
    public Map<String, Object> getAll(List<String> computerips) {
        Map<String, Object> resMap = new HashMap<String, Object>();
        // The IP list goes to the DAO unchanged, and the result is returned as is, with code "0"
        // in every case.
        List<TableCall> tableCallList = tableCallDao.getAll(computerips);
        resMap.put("code", "0");
        // The anonymous HashedMap subclass fills itself in an instance initializer, so the message
        // key is in place once the map is built.
        resMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resMap.put("list", tableCallList);
        return resMap;
    }

    @Transactional
    @Override
    public Map<String, Object> insert(String tableno, String deviceno) {

        Map<String, Object> resMap = new HashMap<String, Object>();
        Table table = tableDao.getByTableno(tableno);
        if (table == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {
                {
                    put("Tabledoesnotexist", null);
                }
            });
            return resMap;
        }

        List<Beeper> beeper = beeperDao.getAll();
        TableCall tableCall = new TableCall();
        // A random UUID string becomes the new call's cid, the key that update later looks up.
        tableCall.setCid(UUID.randomUUID().toString());
        tableCall.setCreatedate(new Date());
        tableCall.setDeviceno(deviceno);
        // The organization id comes from the cached organization, not from the caller.
        tableCall.setOgnid(cacheService.getOrganizations().getOgnid());
        tableCall.setTableno(tableno);
        // Only the first beeper returned by getAll sets the call's computer IP; with no beepers
        // the fixed value "CBD" is stored instead.
        if (beeper != null && beeper.size() > 0) {
            tableCall.setComputerip(beeper.get(0).getComputerip());
        } else {
            tableCall.setComputerip("CBD");
        }
        tableCall.setStatus(0);
        tableCallDao.insert(tableCall);
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resMap;
    }

    @Transactional
    @Override
    public Map<String, Object> update(String cid) {
        Map<String, Object> resMap = new HashMap<String, Object>();
        // Checking the record before the write lets a missing cid return code "1" instead of
        // updating nothing.
        TableCall tableCall = tableCallDao.getBycid(cid);
        if (tableCall == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {
                {
                    put("Callrecorddoesnotexist", null);
                }
            });
            return resMap;
        }
        tableCallDao.update(cid);
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resMap;
    }

    @Override
    public Map<String, Object> getTablecallconfig(String computerip) {
        Map<String, Object> resMap = new HashMap<String, Object>();
        List<Beeper> beepers = beeperDao.getConfigByip(computerip);
        // Both branches return code "0"; when no config exists an empty list is stored, so "list"
        // is never null.
        if (beepers != null && beepers.size() > 0) {
            resMap.put("code", "0");
            resMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            resMap.put("list", beepers);
        } else {
            beepers = new ArrayList<Beeper>();
            resMap.put("code", "0");
            resMap.put("msg", new HashedMap() {
                {
                    put("Successfuloperation!", null);
                }
            });
            resMap.put("list", beepers);
        }
        return resMap;
    }

    @Transactional
    @Override
    public void clearByDate(String date) {
        // The date string is passed to the DAO unparsed, so its format must be one the DAO's query
        // accepts.
        tableCallDao.clearByDate(date);
    }

}
