/*
 * Reads, updates, deletes and batch-inserts Billfreedetailed rows by detail id or by lists, and
 * adds a paged search. Lists are bound by @Param keys; the other arguments are bound by position
 * or compiled name.
 */
package com.norsavan.dao;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billfreedetailed;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BillfreedetailedDao extends BaseDao<Billfreedetailed> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billfreedetailed> searchPage(Map<String, Object> conditions);

    List<Billfreedetailed> getByBilldetailedid(Serializable billdetailedid);

    /**
     * Both ids are Serializable and unannotated, so the old id must come first and the new id
     * second; swapping them compiles silently.
     */
    void updateCount(Serializable billdetailedid, Serializable newBilldetailedid, Double count);

    void deleteByDetailedid(Serializable billdetailedid);

    List<Billfreedetailed> getDataForCloud(@Param("billdetailedids") List<String> billdetailedids);

    /**
     * The whole list goes in one call under the key replaceBillfreedetailedList.
     */
    void replaceBatchInsert(@Param("replaceBillfreedetailedList") List<Billfreedetailed> replaceBillfreedetailedList);

    void insertForCopy(@Param("billfreedetaileds") List<Billfreedetailed> billfreedetaileds);

    /**
     * Takes Billdetailedlist entities under the key billdetailedlists.
     */
    List<Billfreedetailed> getBillfreedetailed(@Param("billdetailedlists") List<Billdetailedlist> billdetailedlists);
}
