/*
 * Adds a read by bill id and a paged search to the inherited operations, with a shared conditions
 * map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billpackage;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface BillpackageDao extends BaseDao<Billpackage> {

    List<Billpackage> getByBillid(Serializable billid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billpackage> searchPage(Map<String, Object> conditions);
}
