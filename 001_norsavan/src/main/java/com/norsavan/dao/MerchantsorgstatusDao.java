package com.norsavan.dao;

import com.norsavan.model.Merchantsorgstatus;

public interface MerchantsorgstatusDao extends BaseDao<Merchantsorgstatus> {
}
