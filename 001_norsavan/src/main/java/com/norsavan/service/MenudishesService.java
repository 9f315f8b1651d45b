/*
 * Declares Menudishes lookups by dish id or in full, a lookup of Dishes by dishesid, and whole and
 * selective inserts that return ints.
 */
package com.norsavan.service;

import com.norsavan.model.Dishes;
import com.norsavan.model.Menudishes;
import java.util.List;

public interface MenudishesService {

    List<Menudishes> getByDishesid(int dishesid);

    List<Dishes> getDishesByDishesid(int dishesid);

    List<Menudishes> getAll();

    int insert(Menudishes menudishes);

    int insertSelective(Menudishes menudishes);
}
