/*
 * Stands alone: reads Billlist_WX rows by bill id and changes a bill's status, the status binding
 * before the bill id.
 */
package com.norsavan.dao;

import com.norsavan.model.Billlist_WX;
import java.io.Serializable;
import java.util.List;

public interface PosFindDao {

    List<Billlist_WX> PosFindByID(Integer fdi_billid);

    Integer changeBillStatus(Integer status, Serializable billid);
}
