/*
 * Declares table call operations. It lists calls by computer IPs, creates one from a table and a
 * device number, updates one by cid, reads the config for one IP, and clears calls by a date
 * string.
 */
package com.norsavan.service;

import java.util.List;
import java.util.Map;

public interface TableCallService {

    Map<String, Object> getAll(List<String> computerips);

    Map<String, Object> insert(String tableno, String deviceno);

    Map<String, Object> update(String cid);

    Map<String, Object> getTablecallconfig(String computerip);

    void clearByDate(String date);
}
