/*
 * CounterCheckout data access, adding a read by paydate and an upload-status update driven by a
 * map.
 */
package com.norsavan.dao;

import com.norsavan.model.CounterCheckout;
import java.util.List;
import java.util.Map;

public interface CounterCheckoutDao extends BaseDao<CounterCheckout> {

    List<CounterCheckout> getNouploadData(String paydate);

    void updateuploadStatus(Map<String, Object> map);
}
