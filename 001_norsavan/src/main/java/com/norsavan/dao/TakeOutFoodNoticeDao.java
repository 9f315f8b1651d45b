package com.norsavan.dao;

import com.norsavan.model.TakeOutFoodNotice;
import java.util.List;
import java.util.Map;

public interface TakeOutFoodNoticeDao extends BaseDao<TakeOutFoodNotice> {

    List<TakeOutFoodNotice> getByOutOrderid(Map<String, Object> bMap);

    List<Map<String, Object>> queryNoticeByType(Integer arg0);

    void updateNoticeStatus(String id);

    void batchInserFromCloud(List<TakeOutFoodNotice> list);
}
