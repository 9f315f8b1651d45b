/*
 * Declares an int-returning init from a MealMarkInitReq and a change to one Billdetailedlist item
 * against its table, request and Billlist that answers with a result map. A third call creates a
 * Billdetailedlist from a bill, user, table, Dishes, time and menu id.
 */
package com.norsavan.service;

import com.norsavan.bean.BuffetTableBillReq;
import com.norsavan.bean.MealMarkInitReq;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dishes;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.Date;
import java.util.Map;

public interface BilldetailedMemberService {

    int mealMarkInit(MealMarkInitReq mealMarkInitReq);

    Map<String, Object> mealMarkChange(Table table, Billdetailedlist item, BuffetTableBillReq buffetTableBillReq, Billlist billlist);

    /**
     * menuid is a boxed Integer, unlike the int ids elsewhere, so a caller can pass null here.
     */
    Billdetailedlist createMealMarkDish(Billlist billlist, Userinfo userinfo, Table table, Dishes newMealMarkDish, Date datetime, Integer menuid);
}
