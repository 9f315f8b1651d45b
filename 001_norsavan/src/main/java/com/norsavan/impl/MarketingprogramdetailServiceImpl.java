/*
 * Spring service that passes marketing program detail reads, inserts and deletes straight to the
 * injected DAO, adding no logic and returning its results unchanged.
 */
package com.norsavan.impl;

import com.norsavan.dao.MarketingprogramdetailDao;
import com.norsavan.model.Marketingprogramdetail;
import com.norsavan.service.MarketingprogramdetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MarketingprogramdetailServiceImpl implements MarketingprogramdetailService {

    @Autowired
    private MarketingprogramdetailDao marketingprogramdetailDao;

    public List<Marketingprogramdetail> getByProgramid(int programid){
        return marketingprogramdetailDao.getByProgramid(programid);
    }

    public int insert(Marketingprogramdetail marketingprogramdetail){
       return marketingprogramdetailDao.insert(marketingprogramdetail);
    }

    /**
     * Takes a program id, not a detail key, and returns the DAO's int result as is.
     */
    public int delete(int programid){
        return marketingprogramdetailDao.delete(programid);
    }
}
