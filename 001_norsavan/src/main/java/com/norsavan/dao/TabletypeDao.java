/*
 * Mapper for Tabletype that adds nothing to the generic BaseDao operations.
 */
package com.norsavan.dao;

import com.norsavan.model.Tabletype;

public interface TabletypeDao extends BaseDao<Tabletype> {
}
