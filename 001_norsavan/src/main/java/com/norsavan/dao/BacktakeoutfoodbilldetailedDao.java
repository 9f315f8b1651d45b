/*
 * Backtakeoutfoodbilldetailed access on BaseDao, plus the detail lines looked up by order id and
 * refund id.
 */
package com.norsavan.dao;

import com.norsavan.model.Backtakeoutfoodbilldetailed;
import java.util.List;

public interface BacktakeoutfoodbilldetailedDao extends BaseDao<Backtakeoutfoodbilldetailed> {

    List<Backtakeoutfoodbilldetailed> getBacktakeoutfoodbilldetailed(String orderid, String refundId);
}
