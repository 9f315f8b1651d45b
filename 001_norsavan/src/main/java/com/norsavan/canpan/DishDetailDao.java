/*
 * Data access for CanPanDishDetail: fetch one by id or get a list, insert and update each
 * returning an Integer, syncDetail returning a list, and updateIsdownload taking one detail.
 */
package com.norsavan.canpan;

import com.norsavan.bean.canpan.CanPanDishDetail;
import java.util.List;

public interface DishDetailDao {

    CanPanDishDetail getByID(Integer vid);

    List<CanPanDishDetail> get();

    Integer insert(CanPanDishDetail detail);

    Integer update(CanPanDishDetail detail);

    List<CanPanDishDetail> syncDetail();

    void updateIsdownload(CanPanDishDetail detail);
}
