/*
 * Reads and writes Billdetailedtmp rows by detail id pairs, id lists or dish id, with batch and
 * copy inserts and a paged search. The two-id methods take the old id first and the new id second,
 * and both are Serializable, so their order is not checked by the compiler.
 */
package com.norsavan.dao;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BilldetailedtmpDao extends BaseDao<Billdetailedtmp> {

    /**
     * oldBilldetailedid and newBilldetailedid are unannotated and bound by position, so swapping
     * them binds the wrong values; getNewBilldetailedTmp has the same pair.
     */
    void insertForFreeDishes(Serializable oldBilldetailedid, Serializable newBilldetailedid);

    List<Billdetailedtmp> getDataForCloud(@Param("billdetailedids") List<String> billdetailedids);

    Billdetailedtmp getNewBilldetailedTmp(Serializable oldBilldetailedid, Serializable newBilldetailedid);

    /**
     * The whole list goes in one call under the key insertBilldetailedTmpList.
     */
    void batchInsert(@Param("insertBilldetailedTmpList") List<Billdetailedtmp> insertBilldetailedTmpList);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billdetailedtmp> searchPage(Map<String, Object> conditions);

    List<Billdetailedtmp> getByDishesid(Integer dishesid);

    void insertForCopy(@Param("billdetailedtmps") List<Billdetailedtmp> billdetailedtmps);

    /**
     * Takes Billdetailedlist entities under billdetailedlists, not string ids.
     */
    List<Billdetailedtmp> getBilldetailedtmp(@Param("billdetailedlists") List<Billdetailedlist> billdetailedlists);
}
