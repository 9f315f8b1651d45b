/*
 * Reads Billbackdetailed records by lists of detail rows or ids, adds a paged search, and returns
 * one Double figure per detail id. Each list argument is bound by the exact key in its @Param,
 * which the mapped statement refers to.
 */
package com.norsavan.dao;

import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BillbackdetailedDao extends BaseDao<Billbackdetailed> {

    /**
     * Both this method and the one ending in 1 bind their list as dishesList, but this one takes
     * Billdetailedlist elements and the other takes Billdetailed, so pick by element type.
     */
    List<Billbackdetailed> getByBilldetailedinvolveid(@Param("dishesList") List<Billdetailedlist> dishesList);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billbackdetailed> searchPage(Map<String, Object> conditions);

    List<Billbackdetailed> getDataForCloud(@Param("billdetailedids") List<String> billdetailedids);

    List<Billbackdetailed> getByBilldetailedinvolveid1(@Param("dishesList") List<Billdetailed> dishesList);

    List<Billbackdetailed> getBillbackdetailed(@Param("billdetailedlists") List<Billdetailedlist> billdetailedlists);

    /**
     * Boxed Double that is null when nothing matches.
     */
    Double getByBilldetailedBacknum(Serializable billdetailedid);
}
