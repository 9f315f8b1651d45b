/*
 * Adds to BaseDao two Menucrowdprice list reads, one by dish and menu, one by dish alone.
 */
package com.norsavan.dao;

import com.norsavan.model.Menucrowdprice;
import java.util.List;

public interface MenucrowdpriceDao extends BaseDao<Menucrowdprice> {

    List<Menucrowdprice> getByid(Integer dishesid, Integer menuid);

    List<Menucrowdprice> getBycacheid(Integer dishesid);
}
