package com.norsavan.dao;

import com.norsavan.model.Merchants;
import java.util.List;
import java.util.Map;

public interface MerchantsDao extends BaseDao<Merchants> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Merchants> searchPage(Map<String, Object> conditions);

    /**
     * The store's one merchants row (key id 1): its month value is set in place.
     */
    int update(Merchants merchants);
}
