package com.norsavan.dao;

import com.norsavan.model.Billdetailedbackcount;
import java.util.List;
import java.util.Map;

public interface BilldetailedbackcountDao extends BaseDao<Billdetailedbackcount> {

    List<Billdetailedbackcount> getByBilldetailedid(Integer billdetailedid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billdetailedbackcount> searchPage(Map<String, Object> conditions);
}
