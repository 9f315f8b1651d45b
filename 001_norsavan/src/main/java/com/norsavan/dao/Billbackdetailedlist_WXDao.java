/*
 * Declares standalone reads and writes for the _WX bill, dish and back-detail types. There is no
 * BaseDao parent, so only these methods are available on it.
 */
package com.norsavan.dao;

import com.norsavan.bean.BillBackDetail_WXBean;
import com.norsavan.bean.Billdetailedlist_WX;
import com.norsavan.model.Billlist_WX;
import java.util.List;

public interface Billbackdetailedlist_WXDao {

    /**
     * amount and billid are unannotated and bound by position or compiled name, so their order in
     * the signature matters.
     */
    void updateBillList(Double amount, String billid);

    void updateBillListForNo(Double amount, String billid);

    Integer insert(Billdetailedlist_WX billdetailedlist);

    Integer getBillId(Integer tableNo);

    /**
     * Two Integer ids, unannotated: swapping billId and caiPinId still compiles but binds the
     * wrong value.
     */
    Billdetailedlist_WX findByBillID(Integer billId, Integer caiPinId);

    /**
     * An Integer from a mapped update is the affected-row count, so 0 means no row changed.
     */
    Integer updateBillListTuiCai(Double amount, Integer billId);

    Integer updateBillListForNoTuiCai(Double amount, Integer billId);

    Integer insertBillBackDetail(BillBackDetail_WXBean billBackDetail);

    List<Billdetailedlist_WX> findActiveCaiPin(Integer billId);

    List<Billdetailedlist_WX> findPassCaiPin(Integer billId);

    Billlist_WX get(Integer billId);

    Integer updateFuWuFei(Billlist_WX billlist);
}
