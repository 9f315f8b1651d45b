/*
 * Declares CanPanDishDetail access: get by vid, list, insert, update, and syncDetail, which
 * returns a detail list.
 */
package com.norsavan.service.canpan;

import com.norsavan.bean.canpan.CanPanDishDetail;
import java.util.List;

public interface DishDetailService {

    CanPanDishDetail getByID(int vid);

    List<CanPanDishDetail> get();

    int insert(CanPanDishDetail detail);

    int update(CanPanDishDetail detail);

    List<CanPanDishDetail> syncDetail();
}
