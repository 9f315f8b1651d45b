/*
 * Adds to BaseDao a single Orgmemberstore read by ognid.
 */
package com.norsavan.dao;

import com.norsavan.model.Orgmemberstore;

public interface OrgmemberstoreDao extends BaseDao<Orgmemberstore> {

    Orgmemberstore getByOgnid(Integer ognid);
}
