/*
 * Declares a menu lookup for a TablePriceBean that returns a map. It also declares a call that
 * takes and returns AlreadyDishesBean lists, given a bill id, a Table, member rows and two
 * booleans.
 */
package com.norsavan.service;

import com.norsavan.bean.AlreadyDishesBean;
import com.norsavan.bean.TablePriceBean;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Table;
import java.util.List;
import java.util.Map;

public interface MenuService {

    Map<String, Object> getMenuByTable(TablePriceBean tablePriceBean);

    List<AlreadyDishesBean> orderAlreadyDishesBean(List<AlreadyDishesBean> alreadyDishesBeanList, String billid, Table table, List<BilldetailedMember> billdetailedMembers, boolean queryType, boolean memberType);

    /**
     * getMenuidNow returns a boxed Integer, so callers must allow for a null result.
     */
    Integer getMenuidNow(String tableno);
}
