/*
 * Reads Billeventtlog rows by bill ids or by source bill, inserts lists in one call, and adds a
 * paged search. List arguments are bound by their @Param keys.
 */
package com.norsavan.dao;

import com.norsavan.model.Billeventtlog;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BilleventtlogDao extends BaseDao<Billeventtlog> {

    List<Billeventtlog> getDataForCloud(@Param("billStrs") List<String> billStrs);

    List<Billeventtlog> getTransferDataBySourceBillid(Serializable billid);

    /**
     * The key is spelled insertBilleventlogList, not after the type name, and must match the
     * mapping exactly.
     */
    void batchInsert(@Param("insertBilleventlogList") List<Billeventtlog> insertBilleventlogList);

    List<Billeventtlog> getChangeTableLogByBillid(Serializable billid);

    /**
     * The count and the page read the same conditions map.
     */
    Integer searchPageCount(Map<String, Object> conditions);

    List<Billeventtlog> searchPage(Map<String, Object> conditions);
}
