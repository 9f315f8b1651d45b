/*
 * Mapper for TakeOutFoodNotice over BaseDao: notices by an outside order id passed in a map,
 * notices of one type as column maps, a status update by id, and a batch insert of cloud notices
 * bound as list.
 */
package com.norsavan.dao;

import com.norsavan.model.TakeOutFoodNotice;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface TakeOutFoodNoticeDao extends BaseDao<TakeOutFoodNotice> {

    List<TakeOutFoodNotice> getByOutOrderid(Map<String, Object> bMap);

    List<Map<String, Object>> queryNoticeByType(Integer type);

    void updateNoticeStatus(String id);

    void batchInserFromCloud(@Param("list") List<TakeOutFoodNotice> list);
}
