/*
 * Reads Billpaylist rows by bill id, reads Billlist rows by bill id, and adds a paged search
 * sharing one conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Billlist;
import com.norsavan.model.Billpaylist;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface BillpaylistDao extends BaseDao<Billpaylist> {

    List<Billpaylist> getByBillid(Serializable billid);

    /**
     * Returns Billlist elements rather than this interface's own Billpaylist type.
     */
    List<Billlist> getBilllistByBillid(Serializable billid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billpaylist> searchPage(Map<String, Object> conditions);
}
