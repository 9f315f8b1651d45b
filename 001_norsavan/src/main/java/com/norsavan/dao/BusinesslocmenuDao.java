/*
 * Data-access interface for Businesslocmenu link rows, read by blid or menuid, searched in pages,
 * and deleted either by blid or by an Integer-valued condition map.
 */
package com.norsavan.dao;

import com.norsavan.model.Businesslocmenu;
import java.util.List;
import java.util.Map;

public interface BusinesslocmenuDao extends BaseDao<Businesslocmenu> {

    List<Businesslocmenu> getByBlid(Integer blid);

    List<Businesslocmenu> getByMenuid(Integer menuid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Businesslocmenu> searchPage(Map<String, Object> conditions);

    Integer delByBlid(Integer blid);

    Integer delByBlidMnidmn(Map<String, Integer> condts);
}
