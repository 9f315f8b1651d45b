/*
 * Businessloc data access, adding a status update keyed by ognid.
 */
package com.norsavan.dao;

import com.norsavan.model.Businessloc;

public interface BusinesslocDao extends BaseDao<Businessloc> {

    void updateStatus(Integer ognid, Integer status);
}
