/*
 * Spring service for CanPanDishDetail records that passes each call straight to the injected
 * DishDetailDao and returns its result unchanged, adding no checks, caching or transactions of its
 * own.
 */
package com.norsavan.impl.canpan;

import com.norsavan.bean.canpan.CanPanDishDetail;
import com.norsavan.canpan.DishDetailDao;
import com.norsavan.service.canpan.DishDetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DishDetailServiceImpl implements DishDetailService {

    @Autowired
    private DishDetailDao dishDetailDao;


    @Override
    public CanPanDishDetail getByID(int vid) {
        return dishDetailDao.getByID(vid);
    }


    @Override
    public List<CanPanDishDetail> get() {
        return dishDetailDao.get();
    }

    @Override
    public int insert(CanPanDishDetail detail) {
        return dishDetailDao.insert(detail);
    }

    @Override
    public int update(CanPanDishDetail detail) {
        return dishDetailDao.update(detail);
    }

    /**
     * Which details appear in the sync list is decided entirely by the DAO; nothing is filtered
     * here.
     */
    @Override
    public List<CanPanDishDetail> syncDetail() {
        return dishDetailDao.syncDetail();
    }
}
