/*
 * Declares storing lists of Takeoutfoodbill and Backtakeoutfoodbill records, updates keyed by the
 * bill, by outorderid or by a map, a boolean menu check, and a source name lookup.
 */
package com.norsavan.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Takeoutfoodbill;
import java.util.List;
import java.util.Map;

public interface TakeoutfoodbillService {

    Map<String, Object> setTakeoutfoodbill(List<Takeoutfoodbill> takeoutfoodbills);

    Map<String, Object> setBacktakeoutfoodbill(List<Backtakeoutfoodbill> backtakeoutfoodbillList);

    Map<String, Object> update(Takeoutfoodbill takeoutfoodbill) throws JsonProcessingException;

    void updateBacktakeoutfoodbill(Map<String, Object> updateMap);

    void updateByOutOrderid(Takeoutfoodbill takeoutfoodbill, int type);

    boolean getMenuid(Map<String, Object> resultMap);

    String getSourceName(Takeoutfoodbill takeoutfoodbill);

    /**
     * Shares its name with the update above, which returns a map and is the only one declaring
     * JsonProcessingException. This form takes an int type and returns nothing.
     */
    void update(Takeoutfoodbill takeoutfoodbill, int type);
}
