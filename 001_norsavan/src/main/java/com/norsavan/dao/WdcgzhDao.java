/*
 * Extends BaseDao for Wdcgzh with one list query that takes no parameters.
 */
package com.norsavan.dao;

import com.norsavan.model.Wdcgzh;
import java.util.List;

public interface WdcgzhDao extends BaseDao<Wdcgzh> {

    List<Wdcgzh> getWdcgzh();
}
