/*
 * Declares changeMealMark, which takes a Billdetailedlist line, a new Dishes, the Billlist with
 * its lines, a Table, an int menuid and a Userinfo and returns a ChangeMealMarkBean. It also
 * declares a Mealmarkdetailed map lookup, a boolean check on one line and a double total over
 * MealMarkMemberReq items.
 */
package com.norsavan.service;

import com.norsavan.ChangeMealMarkBean;
import com.norsavan.bean.MealMarkMemberReq;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dishes;
import com.norsavan.model.Mealmarkdetailed;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.List;
import java.util.Map;

public interface ChangeMealMarkService {

    ChangeMealMarkBean changeMealMark(Billdetailedlist oriMealMark, Dishes newMealMarkDish, Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, int menuid, Userinfo userinfo);

    /**
     * Keys and the dishesid parameter are boxed Integer, so a null id can be passed.
     */
    Map<Integer, Mealmarkdetailed> getMealMarkDetailedMap(Integer dishesid);

    boolean checkChange2MealMarkDetail(Billdetailedlist item);

    double getupdatemealtotalprice(List<MealMarkMemberReq> mealMarkMemberReqList);
}
