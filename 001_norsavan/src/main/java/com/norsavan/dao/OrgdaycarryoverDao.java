/*
 * Adds Orgdaycarryover deletes, by an ognid and a second id or by daycarryoverid, and a read by
 * daycarryoverid.
 */
package com.norsavan.dao;

import com.norsavan.model.Orgdaycarryover;
import java.util.List;

public interface OrgdaycarryoverDao extends BaseDao<Orgdaycarryover> {

    /**
     * The second argument is named pstid though the name says Dcoid; it binds second by position
     * whatever its name.
     */
    void delByOgnidAndDcoid(Integer ognid, Integer pstid);

    void delByDcoid(Integer daycarryoverid);

    List<Orgdaycarryover> getByDaycarryoverid(Integer daycarryoverid);
}
