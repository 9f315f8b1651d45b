/*
 * Mealmarkdetailed data access, adding a count and a list by id, a buffet dish-sort update, and a
 * string read of the sort.
 */
package com.norsavan.dao;

import com.norsavan.model.BuffetDishSort;
import com.norsavan.model.Mealmarkdetailed;
import java.util.List;

public interface MealmarkdetailedDao extends BaseDao<Mealmarkdetailed> {

    Integer getCountBymealmarkid(Integer dishesid);

    List<Mealmarkdetailed> getBymealmarkid(Integer mealmarkid);

    void updateDishSort(BuffetDishSort buffetDishSort);

    String queryDishSort();
}
