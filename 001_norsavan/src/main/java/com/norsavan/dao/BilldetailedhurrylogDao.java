/*
 * Reads Billdetailedhurrylog rows by a single detail id, by a list of detail ids, or by a list of
 * detail rows, and adds a paged search. Each list is bound by its @Param key.
 */
package com.norsavan.dao;

import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedlist;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BilldetailedhurrylogDao extends BaseDao<Billdetailedhurrylog> {

    /**
     * Takes plain string ids under billdetailedids, while getBilldetailedhurrylog takes whole
     * Billdetailedlist entities under billdetailedlists.
     */
    List<Billdetailedhurrylog> getDataForCloud(@Param("billdetailedids") List<String> billdetailedids);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billdetailedhurrylog> searchPage(Map<String, Object> conditions);

    List<Billdetailedhurrylog> getByBilldetailedid(Serializable billdetailedid);

    List<Billdetailedhurrylog> getBilldetailedhurrylog(@Param("billdetailedlists") List<Billdetailedlist> billdetailedlists);
}
