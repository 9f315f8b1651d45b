/*
 * Data-access interface for Guqinglog records, read by guqingid or dishesid, searched in pages,
 * with a max-time string read and a cloud read paired with an upload-status update over a list.
 */
package com.norsavan.dao;

import com.norsavan.model.Dishes;
import com.norsavan.model.Guqinglog;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface GuqinglogDao extends BaseDao<Guqinglog> {

    Guqinglog getByGuqingid(String guqingid);

    List<Guqinglog> getGuqingForCloud();

    void changeUploadStatus(@Param("guqinglogs") List<Guqinglog> guqinglogs);

    String getMaxTime();

    List<Guqinglog> getByDishesid(Integer dishesid);

    /**
     * Returns Dishes rows, not log rows.
     */
    List<Dishes> getDishesByDishesid(Integer dishesid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Guqinglog> searchPage(Map<String, Object> conditions);
}
