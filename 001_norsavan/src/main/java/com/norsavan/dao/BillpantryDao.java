package com.norsavan.dao;

import com.norsavan.model.Billpantry;
import java.util.List;
import java.util.Map;

public interface BillpantryDao extends BaseDao<Billpantry> {

    List<Billpantry> getDataForCloud(List<String> billdetailedlist);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billpantry> searchPage(Map<String, Object> conditions);
}
