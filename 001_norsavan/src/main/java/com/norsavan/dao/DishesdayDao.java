/*
 * Report reads built from a ShReportParam, in Now and Old pairs: rc results come back as column
 * maps and dish results as Dishesday rows.
 */
package com.norsavan.dao;

import com.norsavan.model.Dishesday;
import com.norsavan.model.ShReportParam;
import java.util.List;
import java.util.Map;

public interface DishesdayDao {

    List<Map<String, Object>> searchRcNow(ShReportParam shReportParam);

    List<Map<String, Object>> searchRcOld(ShReportParam shReportParam);

    List<Dishesday> searchDishesNow(ShReportParam shReportParam);

    List<Dishesday> searchDishesOld(ShReportParam shReportParam);
}
