/*
 * Declares order dish printing, customer printing and one builder that fills a DishesData from a
 * bill line, print types, cut type and language settings.
 */
package com.norsavan.service;

import com.norsavan.bean.DishesData;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Language;
import com.norsavan.model.Table;
import java.util.List;

public interface PrintService1 {

    void orderDishesPrint(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, String pibType, String pibType58, Boolean isNewDishes, String computerIp, String printinfos, List<Billdetailedlist> ciddetailedlists);

    void customerPrint(List<Billdetailedlist> billdetailedlists, Billlist billlist, Table table, String epno, String computerip, int type, int billType);

    /**
     * getChupinDishesData takes a DishesData and also returns one, so callers that keep the result
     * do not depend on whether the argument is changed in place.
     */
    DishesData getChupinDishesData(String practiceid, String arg1, Billlist billlist, Billdetailedlist billdetailedlist, DishesData dishesData, String pibType, String pitType, int cuttype, Language language, int arg9, int secondLanguage, int notype);
}
