/*
 * Adds to BaseDao a single Orgweixinoralipay read by ognid.
 */
package com.norsavan.dao;

import com.norsavan.model.Orgweixinoralipay;

public interface OrgweixinoralipayDao extends BaseDao<Orgweixinoralipay> {

    Orgweixinoralipay getByOgnid(Integer ognid);
}
