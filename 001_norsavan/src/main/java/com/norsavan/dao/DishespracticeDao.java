package com.norsavan.dao;

import com.norsavan.bean.DishespracticeBean;
import com.norsavan.model.Dishespractice;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface DishespracticeDao extends BaseDao<Dishespractice> {

    List<Dishespractice> getByDishesid(Map<String, Object> getPracticeMap);

    List<DishespracticeBean> getBeanByDishesidForDcb(Integer dishesid);

    List<DishespracticeBean> getBeanByDishesid();

    Dishespractice getByDishespractice(Map<String, Object> practiceMap);

    Dishespractice getByDishespracticeM(Map<String, Object> getPracticeMap);

    /**
     * The practices of one dish, read through the conditions-map query with only dishesid set.
     */
    default List<Dishespractice> getByDishesid(Integer dishesid) {
        Map<String, Object> getPracticeMap = new HashMap<>();
        getPracticeMap.put("dishesid", dishesid);
        return getByDishesid(getPracticeMap);
    }

    /**
     * One practice of one dish, read through the conditions-map query with dishesid and practiceid set.
     */
    default Dishespractice getByDishespracticeM(Integer dishesid, Integer practiceid) {
        Map<String, Object> getPracticeMap = new HashMap<>();
        getPracticeMap.put("dishesid", dishesid);
        getPracticeMap.put("practiceid", practiceid);
        return getByDishespracticeM(getPracticeMap);
    }
}
