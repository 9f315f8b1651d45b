/*
 * Single read, getDishes, which returns a list of CanPanDishes.
 */
package com.norsavan.canpan;

import com.norsavan.bean.canpan.CanPanDishes;
import java.util.List;

public interface DishessDao {

    List<CanPanDishes> getDishes();
}
