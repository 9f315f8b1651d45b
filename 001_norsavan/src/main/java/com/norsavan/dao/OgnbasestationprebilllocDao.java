/*
 * Adds two Ognbasestationprebillloc reads: one takes an Ognbasestationprebillloc object as its
 * filter, the other a map keyed toward a table number.
 */
package com.norsavan.dao;

import com.norsavan.model.Ognbasestationprebillloc;
import java.util.List;
import java.util.Map;

public interface OgnbasestationprebilllocDao extends BaseDao<Ognbasestationprebillloc> {

    List<Ognbasestationprebillloc> getOgnbasestationprebillloc(Ognbasestationprebillloc ognbases);

    List<Ognbasestationprebillloc> getByTableno(Map<String, Object> m);
}
