package com.norsavan.dao;

import com.norsavan.bean.DishespracticeBean;
import com.norsavan.model.Dishespractice;
import java.util.List;
import java.util.Map;

public interface DishespracticeDao extends BaseDao<Dishespractice> {

    List<Dishespractice> getByDishesid(Map<String, Object> dishesid);

    Dishespractice getByDishespracticeM(Integer dishesid, Integer practiceid);

    List<DishespracticeBean> getBeanByDishesidForDcb(Integer dishesid);

    List<DishespracticeBean> getBeanByDishesid();

    Dishespractice getByDishespractice(Map<String, Object> practiceMap);

    Dishespractice getByDishespracticeM(Map<String, Object> getPracticeMap);
}
