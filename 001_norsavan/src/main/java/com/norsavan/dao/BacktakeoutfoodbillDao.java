/*
 * Backtakeoutfoodbill queries on BaseDao: lookups by order, refund and atype, the rows not yet
 * uploaded to the cloud with the call that changes their upload status, and a map-driven update.
 * The one default method narrows the four-argument list query to a single record.
 */
package com.norsavan.dao;

import com.norsavan.model.Backtakeoutfoodbill;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BacktakeoutfoodbillDao extends BaseDao<Backtakeoutfoodbill> {

    Backtakeoutfoodbill getOneBacktakeOutBill();

    List<Backtakeoutfoodbill> getBackTakeOutBillBy(Map<String, Object> backMap);

    List<Backtakeoutfoodbill> getBacktakeOutBill(String refundId, String orderid, String outorderid, Integer atype);

    List<Backtakeoutfoodbill> getNoUploadDataForCloud();

    void changeUploadStatus(@Param("backtakeoutfoodbills") List<Backtakeoutfoodbill> backtakeoutfoodbills);

    List<Backtakeoutfoodbill> getAllBacktakeOutBill();

    Integer getByOrderid(String orderid, String outorderid);

    void updateBacktakeoutfoodbill(Map<String, Object> updateMap);

    /**
     * The first refund record of an order, read through the four-argument query without a refund id.
     */
    default Backtakeoutfoodbill getBacktakeOutBill(String orderid, String outorderid, Integer atype) {
        List<Backtakeoutfoodbill> backtakeoutfoodbills = getBacktakeOutBill(null, orderid, outorderid, atype);
        // An empty list gives null, so callers must check for it; with several matches only the
        // first, in the query's own order, is returned.
        return backtakeoutfoodbills.isEmpty() ? null : backtakeoutfoodbills.get(0);
    }
}
