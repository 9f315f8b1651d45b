/*
 * Exposes ParametersettingDao as a Spring service, mostly by passing each call straight through
 * and returning the DAO's result unchanged. searchPage adds paging keys to the caller's
 * conditions, records the total row count on the pager, then fetches one page. save chooses
 * between update and insert depending on whether rows already exist for the entity's ognid.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.model.Parametersetting;
import com.norsavan.service.ParametersettingService;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ParametersettingServiceImpl implements ParametersettingService {
    @Autowired
    private  ParametersettingDao parametersettingDao;

    /**
     * Like the other one-line methods here it adds no checks, so null or empty results arrive
     * exactly as the DAO returns them.
     */
    public Parametersetting get(int pmsid) {
        return this.parametersettingDao.get( pmsid);
    }

    public List<Parametersetting> getByOgnid(int ognid) {
        return this.parametersettingDao.getByOgnid(ognid);
    }
    public List<Parametersetting> getAll() {
        return this.parametersettingDao.getAll();
    }
    public int insert(Parametersetting parametersetting) {
        return this.parametersettingDao.insert(parametersetting);
    }
    public int insertSelective(Parametersetting parametersetting) {
        return this.parametersettingDao.insertSelective(parametersetting);
    }
    public int update(Parametersetting parametersetting) {
        return this.parametersettingDao.update(parametersetting);
    }
    public int updateSelective(Parametersetting parametersetting) {
        return this.parametersettingDao.updateSelective(parametersetting);
    }

    /**
     * REQUIRES_NEW suspends any transaction of the caller and runs the count and page queries in a
     * fresh one.
     */
    @Transactional(readOnly=false,propagation= Propagation.REQUIRES_NEW)
    public List<Parametersetting> searchPage(Map<String,Object> conditions,DataPager pager){
        // The caller's conditions map is changed in place; rowStart and pageSize are read from the
        // pager's current state.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        //按照条件查询出总记录数
        int rowCount=parametersettingDao.searchPageCount(conditions);
        //计算出要显示的分页
        pager.setRowCount(rowCount);
        // The total is stored on the pager before this query, so the pager holds the count of all
        // matching rows, not the size of this page.
        List<Parametersetting>	list=parametersettingDao.searchPage(conditions);
        return list;
    }

    public Parametersetting getCashStatus(Integer ognid){
        return this.parametersettingDao.getCashStatus(ognid);
    }

    /**
     * Only the first row found for the ognid is compared. No rows gives the insert count; a stored
     * row whose value11 is null, when the entity's value11 is also null, returns 1 without
     * writing; any other pair runs update.
     */
    public int save(Parametersetting entity){
        List<Parametersetting> old = parametersettingDao.getByOgnid(entity.getOgnid());
        int result =0;
        if (old != null && old.size() > 0) {
            Parametersetting oldObject = old.get(0);
            if (oldObject.getValue11()==null&&Objects.equals(oldObject.getValue11(), entity.getValue11())) {
               result =1;
            }else {
                result = parametersettingDao.update(entity);
            }
        }else {
            result = parametersettingDao.insert(entity);
        }
        return result;
    }


    /**
     * Map-based writes like this hand the map to the DAO untouched, so the keys it needs are
     * decided there.
     */
    public int insertparam(Map<String, Object> param) {
        return this.parametersettingDao.insertparam(param);
    }

    public int updateparam(Map<String, Object> param) {
        return this.parametersettingDao.updateparam(param);
    }

    public List<Parametersetting> getOgnid(int ognid) {
        return this.parametersettingDao.getOgnid(ognid);
    }

    public int insertOgnid(Parametersetting parametersetting) {
        return this.parametersettingDao.insertOgnid(parametersetting);
    }

    public int insertPara(Map<String, Object> para) {
        return this.parametersettingDao.insertPara(para);
    }

    public Parametersetting getBySqmarley(int ognid){
        return this.parametersettingDao.getBySqmarley(ognid);
    }



    public int updatee(Map<String, Object> params) {
        return this.parametersettingDao.updatee(params);
    }

    public int insertt(Map<String, Object> params) {
        return this.parametersettingDao.insertt(params);
    }

    public int getByOgnsqmarley(int ognid) {
        return this.parametersettingDao.getByOgnsqmarley(ognid);
    }

    public Parametersetting getzsc(int ognid){
        return this.parametersettingDao.getzsc(ognid);
    }

    public int updatecalculated(Map<String, Object> map) {
        return this.parametersettingDao.updatecalculated(map);
    }

    public int insertCalculated(Map<String, Object> map) {
        return this.parametersettingDao.insertCalculated(map);
    }
}
