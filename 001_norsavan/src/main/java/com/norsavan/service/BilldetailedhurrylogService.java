/*
 * Declares lookup by int bdhlid, a full listing, and plain and selective insert and update for
 * Billdetailedhurrylog records; no delete is declared.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailedhurrylog;
import java.util.List;

public interface BilldetailedhurrylogService {

    Billdetailedhurrylog get(int bdhlid);

    List<Billdetailedhurrylog> getAll();

    int insert(Billdetailedhurrylog billdetailedhurrylog);

    int insertSelective(Billdetailedhurrylog billdetailedhurrylog);

    int update(Billdetailedhurrylog billdetailedhurrylog);

    int updateSelective(Billdetailedhurrylog billdetailedhurrylog);
}
