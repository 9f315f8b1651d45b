/*
 * Mapper for Quickkeys over BaseDao, adding a no-argument query that returns a Quickkeys list.
 */
package com.norsavan.dao;

import com.norsavan.model.Quickkeys;
import java.util.List;

public interface QuickkeysDao extends BaseDao<Quickkeys> {

    List<Quickkeys> getQuickkeys();
}
