/*
 * Declares one listing of CanPanDishes records, with no filter.
 */
package com.norsavan.service.canpan;

import com.norsavan.bean.canpan.CanPanDishes;
import java.util.List;

public interface DishessService {

    List<CanPanDishes> getDishes();
}
