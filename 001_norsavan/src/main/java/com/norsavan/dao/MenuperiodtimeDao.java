/*
 * Declares Menuperiodtime reads by menu id, ptid or a map, and a joined read of the Menu rows for
 * a menu id. It also has a paged search whose count shares its conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Menu;
import com.norsavan.model.Menuperiodtime;
import java.util.List;
import java.util.Map;

public interface MenuperiodtimeDao extends BaseDao<Menuperiodtime> {

    List<Menuperiodtime> getByPeriodInMenu(Map<String, Object> map);

    List<Menuperiodtime> getByMenuid(Integer menuid);

    List<Menu> getMenuByMenuid(Integer menuid);

    List<Menuperiodtime> getByPtid(Integer ptid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Menuperiodtime> searchPage(Map<String, Object> conditions);
}
