/*
 * Exposes Deviceinfokey records to callers. Most methods pass straight through to
 * DeviceinfokeyDao. Paging fills the caller's DataPager with a total row count and returns one
 * page of rows. setInfoKey finds a record by its info key, copies two fields onto it and saves it,
 * then reports the outcome as a code and message map instead of throwing.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.DeviceinfokeyDao;
import com.norsavan.model.Deviceinfokey;
import com.norsavan.service.DeviceinfokeyService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DeviceinfokeyServiceImpl implements DeviceinfokeyService
{

    @Autowired
    private DeviceinfokeyDao deviceinfokeyDao;

    /**
     * The lookup key is a timestamp value, not a numeric id.
     */
    @Override
    public Deviceinfokey get(Date biktime)
    {
        return deviceinfokeyDao.get(biktime);
    }

    @Override
    public List<Deviceinfokey> getAll()
    {
        return deviceinfokeyDao.getAll();
    }

    @Override
    public int insert(Deviceinfokey deviceinfokey)
    {
        return deviceinfokeyDao.insert(deviceinfokey);
    }

    @Override
    public int insertSelective(Deviceinfokey deviceinfokey)
    {
        return deviceinfokeyDao.insertSelective(deviceinfokey);
    }

    @Override
    public int update(Deviceinfokey deviceinfokey)
    {
        return deviceinfokeyDao.update(deviceinfokey);
    }

    @Override
    public int updateSelective(Deviceinfokey deviceinfokey)
    {
        return deviceinfokeyDao.updateSelective(deviceinfokey);
    }

    /**
     * REQUIRES_NEW runs the count and the page query in a transaction of their own, apart from any
     * transaction the caller has open.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Deviceinfokey> searchPage(Map<String, Object> conditions, DataPager pager)
    {
        // These entries are written into the caller's own conditions map, so they are still there
        // after the call, and the pager must already hold its start row and page size.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        // The count runs first, so the pager's row count reflects the same conditions used to
        // fetch the page.
        int rowCount = deviceinfokeyDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Deviceinfokey> list = deviceinfokeyDao.searchPage(conditions);
        return list;
    }

    @Override
    public Map<String, Object> setInfoKey(Deviceinfokey deviceinfokey) {
        Map<String, Object> map = new HashMap<>();
        Deviceinfokey model = new Deviceinfokey();
        // The stored record is looked up by the incoming object's info key, and any other
        // identifying fields on the argument are ignored.
        model = deviceinfokeyDao.getByInfoKey(deviceinfokey.getInfokey());
        if (model == null){
            // Code "1903" with a message meaning "record does not exist" tells the caller nothing
            // was changed.
            map.put("code", "1903");
            map.put("msg", "记录不存在");
            return map;
        }
        // Only feedback and info come from the argument; every other field keeps its stored value,
        // because update writes back the whole loaded record.
        model.setFeedback(deviceinfokey.getFeedback());
        model.setInfo(deviceinfokey.getInfo());
        deviceinfokeyDao.update(model);
        map.put("code", "0");
        map.put("msg", "操作成功！");
        return map;
    }
}
