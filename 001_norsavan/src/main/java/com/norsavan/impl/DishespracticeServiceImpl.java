/*
 * Looks up a dish by its number and returns its practice options in the usual code, msg and list
 * response map. The practice query receives the dish id together with the cache service's new-dish
 * flag, so that flag decides which practice set comes back.
 */
package com.norsavan.impl;

import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.service.CacheService;
import com.norsavan.service.DishespracticeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DishespracticeServiceImpl implements DishespracticeService {
  @Autowired
  private DishespracticeDao dishespracticeDao;

  @Autowired
  private DishesDao dishesDao;

  @Autowired
  private CacheService cacheService;

  @Override
  public Map<String, Object> getPracticeByDishesno(String dishesno) {
    Map<String, Object> resultMap = new HashMap<>();
    Dishes dishes = dishesDao.getByDishesNo(dishesno);
    Map<String, Object> getPracticeMap = new HashMap<>();
    // The dish lookup is not null-checked, so an unknown number throws NullPointerException here.
    getPracticeMap.put("dishesid", dishes.getDishesid());
    getPracticeMap.put("useNewDishFlag", cacheService.useNewDishFlag());
    List<Dishespractice> list = dishespracticeDao.getByDishesid(getPracticeMap);

    resultMap.put("code", "0");
    resultMap.put("msg", new HashedMap() {{
      put("Successfuloperation!", null);
    }});
    resultMap.put("list", list);
    return resultMap;
  }
}
