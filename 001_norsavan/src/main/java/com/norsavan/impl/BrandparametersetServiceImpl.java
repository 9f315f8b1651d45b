/*
 * Service layer for brand parameter sets that passes most calls straight to the DAO and returns
 * its results unchanged. Two methods add their own logic. searchPage writes the paging bounds into
 * the caller's condition map, then runs a count query and a page query against that same map. save
 * chooses between update and insert by whether any rows already exist for the entity's brand id.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.model.Brand;
import com.norsavan.model.Brandparameterset;
import com.norsavan.service.BrandparametersetService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BrandparametersetServiceImpl implements BrandparametersetService {

    @Autowired
    private BrandparametersetDao brandparametersetDao;

    public Brandparameterset get(int pmsid) {
        return brandparametersetDao.get(pmsid);
    }

    public List<Brandparameterset> getByBrandid(int brandid) {
        return brandparametersetDao.getByBrandid(brandid);
    }

    public List<Brandparameterset> getByOgnno(String ognno) {
        return brandparametersetDao.getByOgnno(ognno);
    }

    public List<Brand> getBrandByBrandid(int brandid) {
        return brandparametersetDao.getBrandByBrandid(brandid);
    }

    public List<Brandparameterset> getAll() {
        return brandparametersetDao.getAll();
    }

    public int insert(Brandparameterset brandparameterset) {
        return brandparametersetDao.insert(brandparameterset);
    }

    public int insertSelective(Brandparameterset brandparameterset) {
        return brandparametersetDao.insertSelective(brandparameterset);
    }

    public int update(Brandparameterset brandparameterset) {
        return brandparametersetDao.update(brandparameterset);
    }

    public int updateSelective(Brandparameterset brandparameterset) {
        return brandparametersetDao.updateSelective(brandparameterset);
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so the count and page queries run in their own
     * transaction. The caller's conditions map is changed in place: rowStart and pageSize are
     * added, or overwritten if it is reused.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Brandparameterset> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart",pager.getStartRowIndex());
        conditions.put("pageSize",pager.getPageSize());
        // The count runs before the page query and goes into the pager, so the caller can read the
        // total row count after this method returns.
        int rowCount = brandparametersetDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Brandparameterset> list = brandparametersetDao.searchPage(conditions);
        return  list;
    }

    public int delete(int pmsid) {
        return brandparametersetDao.delete(pmsid);
    }

    public int updateCover(Map<String, Object> params) {
        return brandparametersetDao.updateCover(params);
    }

    public int insertCover(Map<String, Object> params) {
        return brandparametersetDao.insertCover(params);
    }

    /**
     * Acts as an upsert keyed by brand id. A null or empty list from getByBrandid leads to
     * insertWlapp. For example, brand 5 with two stored rows goes to updateWlapp. The result is
     * the DAO's int from whichever branch ran.
     */
    public int save(Brandparameterset entity) {
        List<Brandparameterset> old=brandparametersetDao.getByBrandid(entity.getBrandid());
        int result;
        if(old!=null && old.size()>0){
            result=brandparametersetDao.updateWlapp(entity);
        }else{
            result=brandparametersetDao.insertWlapp(entity);
        }
        return  result;
    }
}
