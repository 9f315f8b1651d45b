package com.norsavan.dao;

import com.norsavan.model.Backtakeoutfoodbill;
import java.util.List;
import java.util.Map;

public interface BacktakeoutfoodbillDao extends BaseDao<Backtakeoutfoodbill> {

    Backtakeoutfoodbill getOneBacktakeOutBill();

    List<Backtakeoutfoodbill> getBackTakeOutBillBy(Map<String, Object> backMap);

    List<Backtakeoutfoodbill> getBacktakeOutBill(String refundId, String orderid, String outorderid, Integer atype);

    List<Backtakeoutfoodbill> getNoUploadDataForCloud();

    void changeUploadStatus(List<Backtakeoutfoodbill> backtakeoutfoodbills);

    List<Backtakeoutfoodbill> getAllBacktakeOutBill();

    Integer getByOrderid(String orderid, String outorderid);

    Backtakeoutfoodbill getBacktakeOutBill(String orderid, String outorderid, Integer arg2);
}
