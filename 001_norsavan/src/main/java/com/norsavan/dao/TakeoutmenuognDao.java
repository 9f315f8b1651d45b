/*
 * Extends BaseDao for Takeoutmenuogn with lookups by menuid and ognid, a paged search split into a
 * count query and a page query over a conditions map, a delete by ognid and a brand check.
 */
package com.norsavan.dao;

import com.norsavan.model.Takeoutmenuogn;
import java.util.List;
import java.util.Map;

public interface TakeoutmenuognDao extends BaseDao<Takeoutmenuogn> {

    List<Takeoutmenuogn> getByMenuid(Integer menuid);

    List<Takeoutmenuogn> getByOgnid(Integer ognid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Takeoutmenuogn> searchPage(Map<String, Object> conditions);

    Integer delByOgnid(Integer ognid);

    List<Takeoutmenuogn> getOtherByMenuid(Integer menuid);

    Integer checkOgn(Integer brand);
}
