/*
 * Adds to BaseDao a list read of Memberprinterinfo rows by a bill id of any Serializable type.
 */
package com.norsavan.dao;

import com.norsavan.model.Memberprinterinfo;
import java.io.Serializable;
import java.util.List;

public interface MemberprinterinfoDao extends BaseDao<Memberprinterinfo> {

    List<Memberprinterinfo> getBybillid(Serializable billid);
}
