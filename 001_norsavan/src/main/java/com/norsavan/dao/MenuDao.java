/*
 * Declares Menu reads beyond BaseDao: reads by menu id, dish number or a time map, and integer
 * menu ids worked out from a table number or blid, a ptid and a date. It also returns IpadMenuBean
 * and IpadMenuDish lists for the iPad screens.
 */
package com.norsavan.dao;

import com.norsavan.bean.IpadMenuBean;
import com.norsavan.bean.IpadMenuDish;
import com.norsavan.model.Menu;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MenuDao extends BaseDao<Menu> {

    int isTakeoutfood(String dishesno);

    List<Menu> getByMenuid(Integer menuid);

    Menu getTakeOutFoodMenu();

    Menu getMenuByMenuByTime(Map<String, Object> map1);

    List<Menu> getMenusByMenuByTime(Map<String, Object> map1);

    /**
     * Gives back one Integer id rather than rows; the three unannotated arguments reach the mapper
     * by position, so keep them in the order tableno, ptid, date.
     */
    Integer getMenuidNow(String tableno, Integer ptid, Date date);

    Integer getHolidayMenu(String tableno, Integer ptid, Date date);

    Integer getHolidayMenuForGuqing(Integer blid, Integer ptid, Date date);

    List<IpadMenuBean> getSaleMenu(Integer ptid, Date date);

    List<IpadMenuBean> getholidaySaleMenu(Integer ptid, Date date);

    List<IpadMenuDish> getIpadMenuDish(Map<String, Object> getIpadDishMap);
}
