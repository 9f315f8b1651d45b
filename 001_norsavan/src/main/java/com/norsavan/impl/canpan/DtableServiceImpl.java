/*
 * Spring service for CanPanDtable records: each method passes its argument to the injected
 * DtableDao and returns the DAO's result unchanged.
 */
package com.norsavan.impl.canpan;

import com.norsavan.bean.canpan.CanPanDtable;
import com.norsavan.canpan.DtableDao;
import com.norsavan.service.canpan.DtableService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DtableServiceImpl implements DtableService {


    @Autowired
    private DtableDao dtableDao;


    @Override
    public CanPanDtable getByID(int vid) {
        return dtableDao.getByID(vid);
    }

    @Override
    public List<CanPanDtable> get() {
        return dtableDao.get();
    }

    @Override
    public int insert(CanPanDtable table) {
        return dtableDao.insert(table);
    }

    @Override
    public int update(CanPanDtable table) {
        return dtableDao.update(table);
    }

    /**
     * The md5 string goes through as given, with no null or format check here, so a null argument
     * reaches the DAO as is.
     */
    @Override
    public CanPanDtable getByMd5(String md5) {
        return dtableDao.getByMd5(md5);
    }


}
