/*
 * Spring service whose one operation hands the dish-list request to the injected DishessDao and
 * returns its list unchanged, with no filtering, sorting or caching of its own.
 */
package com.norsavan.impl.canpan;

import com.norsavan.bean.canpan.CanPanDishes;
import com.norsavan.canpan.DishessDao;
import com.norsavan.dao.MealmarkdetailedDao;
import com.norsavan.dao.MenucrowdpriceDao;
import com.norsavan.service.MenuService;
import com.norsavan.service.canpan.DishessService;

import java.text.SimpleDateFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DishessServiceImpl implements DishessService {

    private Logger logger = LoggerFactory.getLogger(DishessServiceImpl.class);
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Filled by Spring when the bean is created; getDishes relies on it, so an instance built with
     * new would leave it null.
     */
    @Autowired
    private DishessDao dishesDao;

    @Autowired
    private MealmarkdetailedDao mealmarkdetailedDao;

    @Autowired
    private MenuService menuService;

    @Autowired
    private MenucrowdpriceDao menucrowdpriceDao;


    @Override
    public List<CanPanDishes> getDishes() {
        return dishesDao.getDishes();
    }

}
