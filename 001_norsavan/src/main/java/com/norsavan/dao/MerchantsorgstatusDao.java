package com.norsavan.dao;

import com.norsavan.model.Merchantsorgstatus;

public interface MerchantsorgstatusDao extends BaseDao<Merchantsorgstatus> {

    /**
     * Writes the status row of its type: a new row, or the row of that type already there.
     */
    int insert(Merchantsorgstatus merchantsorgstatus);
}
