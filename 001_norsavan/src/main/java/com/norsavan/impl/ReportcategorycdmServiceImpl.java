/*
 * Passes Reportcategorycdm lookups by rcid or cdid, inserts and deletes by rcid straight to the
 * injected ReportcategorycdmDao and returns its results. searchPage is the only method with steps
 * of its own: it puts paging bounds into the caller's conditions map, stores the DAO's count on
 * the pager, and then returns one page queried with that same map.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.ReportcategorycdmDao;
import com.norsavan.model.Reportcategorycdm;
import com.norsavan.service.ReportcategorycdmService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReportcategorycdmServiceImpl implements ReportcategorycdmService {
	
	@Autowired
	private ReportcategorycdmDao reportcategorycdmDao;

	@Override
	public List<Reportcategorycdm> getByRcid(int rcid) {
		
		return reportcategorycdmDao.getByRcid(rcid);
		 
	}
	
	@Override
	public List<Reportcategorycdm> getByCdid(int cdid) {
		
		return reportcategorycdmDao.getByCdid(cdid);
		 
	}
	
	@Override
	public List<Reportcategorycdm> getAll() {
		
		return reportcategorycdmDao.getAll();
		 
	}
    
	
    @Override
    public int insert(Reportcategorycdm reportcategorycdm){
    	return reportcategorycdmDao.insert(reportcategorycdm);
    	
    }
    
    @Override
    public int insertSelective(Reportcategorycdm reportcategorycdm){
        return reportcategorycdmDao.insertSelective(reportcategorycdm);
    	
    }
    
	    
	/**
	 * Propagation.REQUIRES_NEW suspends any caller transaction, so this count and page query
	 * commit or roll back on their own.
	 */
	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRES_NEW)
	public List<Reportcategorycdm> searchPage(Map<String, Object> conditions, DataPager pager) {
		// These keys are added to the caller's map and remain there afterwards; the count and page
		// queries both receive this map.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
        //分页注意：如果用sql分页查询语句分页，需要先查询出总记录数，然后设定到DataPager中
		int rowCount = reportcategorycdmDao.searchPageCount(conditions);
		// The pager's row count is set from the count query before the page is read, so callers
		// can work out page totals from it.
		pager.setRowCount(rowCount);	
		List<Reportcategorycdm> list = reportcategorycdmDao.searchPage(conditions);		
		return list;	

    }
	
	/**
	 * Removes rows by rcid through delByRcid and returns that call's int result unchanged.
	 */
	@Override
	public int delRcc(int rcid){
		
		return reportcategorycdmDao.delByRcid(rcid);
		
	}

}
