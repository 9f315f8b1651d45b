/*
 * Reads BilldetailedPractice rows by detail ids, copies rows from one detail id to another, and
 * inserts lists by looping over the single-entity insert. Id lists travel under @Param keys; the
 * two-id methods take the new id first and the old id second.
 */
package com.norsavan.dao;

import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedlist;
import java.io.Serializable;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface BilldetailedPracticeDao extends BaseDao<BilldetailedPractice> {

    List<BilldetailedPractice> getDataForCloud(@Param("billdetailedids") List<String> billdetailedids);

    /**
     * Both ids are Serializable and unannotated, so passing old before new compiles but binds them
     * the other way round; copyItemPractice takes the same pair.
     */
    List<BilldetailedPractice> getNewPracticeByBilldetailedid(Serializable newBilldetailedid, Serializable oldBilldetailedid);

    List<BilldetailedPractice> getByBilldetailedlistid(@Param("billdetailedlists") List<Billdetailedlist> billdetailedlists);

    /**
     * Maps the rows for one detail id onto OrderPracticeReq beans, not entities.
     */
    List<OrderPracticeReq> getBean(Serializable billdetailedid);

    void copyItemPractice(Serializable newBilldetailedid, Serializable oldBilldetailedid);

    /**
     * Inserts the rows one by one through the by-entity insert.
     */
    default void insert(List<BilldetailedPractice> billdetailedPractices) {
        // A null list throws NullPointerException here, and an empty list makes no calls; rows are
        // written one statement at a time, with no rollback on a mid-list failure.
        for (BilldetailedPractice billdetailedPractice : billdetailedPractices) {
            // The element is not a List, so this call resolves to the single-entity insert and
            // cannot recurse into this method.
            insert(billdetailedPractice);
        }
    }
}
