/*
 * Adds to BaseDao a count of PosSN rows for one sn String.
 */
package com.norsavan.dao;

import com.norsavan.model.PosSN;

public interface PosSNDao extends BaseDao<PosSN> {

    Integer getCountBySn(String sn);
}
