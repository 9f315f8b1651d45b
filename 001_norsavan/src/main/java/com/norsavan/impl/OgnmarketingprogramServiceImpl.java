/*
 * Passes marketing-program reads, inserts and deletes straight through to OgnmarketingprogramDao
 * and returns its results unchanged.
 */
package com.norsavan.impl;

import com.norsavan.dao.OgnmarketingprogramDao;
import com.norsavan.model.Ognmarketingprogram;
import com.norsavan.service.OgnmarketingprogramService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OgnmarketingprogramServiceImpl implements
		OgnmarketingprogramService {

	@Autowired
	private OgnmarketingprogramDao ognmarketingprogramDao;

	public List<Ognmarketingprogram> getByProgramid(int programid) {
		return ognmarketingprogramDao.getByProgramid(programid);
	}

	/**
	 * Arguments go to the DAO in the declared order, programid first and ognid second, even though
	 * the method name lists ognid first. Swapping them at a call site would query the wrong ids.
	 */
	public List<Ognmarketingprogram> getByOgnidAndProgramid(int programid, int ognid) {
		return ognmarketingprogramDao.getByOgnidAndProgramid(programid,ognid);
	}

	public int insert(Ognmarketingprogram ognmarketingprogram){
		return ognmarketingprogramDao.insert(ognmarketingprogram);
	}

	public int delete(int programid){
		return ognmarketingprogramDao.delete(programid);
	}
	
}
