/*
 * Declares Menudishesprice access keyed by dishesid, dnid or menuid, each paired with a lookup of
 * the Dishes, Dictionary or Menu rows. It also declares inserts, batch add and price edits from
 * lists, deletion within a menu, a single lookup by conditions map, an update and a count by dnid.
 */
package com.norsavan.service;

import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menu;
import com.norsavan.model.Menudishesprice;
import java.util.List;
import java.util.Map;

public interface MenudishespriceService {

    List<Menudishesprice> getByDishesid(int dishesid);

    List<Dishes> getDishesByDishesid(int dishesid);

    List<Menudishesprice> getByDnid(int dnid);

    List<Dictionary> getDictionaryByDnid(int dnid);

    List<Menudishesprice> getByMenuid(int menuid);

    List<Menu> getMenuByMenuid(int menuid);

    List<Menudishesprice> getAll();

    int insert(Menudishesprice menudishesprice);

    int insertSelective(Menudishesprice menudishesprice);

    int add(List<Menudishesprice> prices);

    int editPrice(List<Menudishesprice> prices);

    int deleteInMenu(Menudishesprice menudishesprice);

    Menudishesprice getByMenuidDishesid(Map<String, Object> conditions);

    int update(Menudishesprice menudishesprice);

    int getCountByDnid(int dnid);

    /**
     * getBydis narrows the results to one dish across a given list of menu ids.
     */
    List<Menudishesprice> getBydis(int dishesid, List<Integer> menuIds);

    List<Menudishesprice> selectmenu(Map<String, Object> map);
}
