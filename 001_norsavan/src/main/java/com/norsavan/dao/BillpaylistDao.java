package com.norsavan.dao;

import com.norsavan.model.Billlist;
import com.norsavan.model.Billpaylist;
import java.util.List;
import java.util.Map;

public interface BillpaylistDao extends BaseDao<Billpaylist> {

    List<Billpaylist> getByBillid(Integer billid);

    List<Billlist> getBilllistByBillid(Integer billid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billpaylist> searchPage(Map<String, Object> conditions);
}
