/*
 * Manages day-carryover records together with their link rows in the organization table
 * (Orgdaycarryover), one row per organization id. Most methods pass straight through to
 * DaycarryoverDao. The bean methods write or read a record and its organization ids as one unit,
 * and the writing ones run in a transaction so the record and its links commit or roll back
 * together. Deletion is refused for records whose isdownload flag is not 0.
 */
package com.norsavan.impl;

import com.norsavan.bean.DaycarryoverBean;
import com.norsavan.common.DataPager;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.OrgdaycarryoverDao;
import com.norsavan.model.Daycarryover;
import com.norsavan.model.Orgdaycarryover;
import com.norsavan.service.DaycarryoverService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DaycarryoverServiceImpl implements DaycarryoverService {

	@Autowired
    private DaycarryoverDao daycarryoverDao;
	
	@Autowired
    private OrgdaycarryoverDao orgdaycarryoverDao;

    @Override
    public Daycarryover get(int daycarryoverid) {
        return daycarryoverDao.get(daycarryoverid);
    }

    @Override
    public List<Daycarryover> getAll() {
        return daycarryoverDao.getAll();
    }

    @Override
    public int insert(Daycarryover daycarryover) {
        return daycarryoverDao.insert(daycarryover);
    }

    @Override
    public int insertSelective(Daycarryover daycarryover) {
        return daycarryoverDao.insertSelective(daycarryover);
    }

    @Override
    public int update(Daycarryover daycarryover) {
        return daycarryoverDao.update(daycarryover);
    }

    @Override
    public int updateSelective(Daycarryover daycarryover) {
        return daycarryoverDao.updateSelective(daycarryover);
    }

    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Daycarryover> searchPage(Map<String, Object> conditions, DataPager pager) {
        // The paging values are written into the caller's own conditions map, so the same map, now
        // holding rowStart and pageSize, feeds both the count query and the page query; the total
        // row count is stored on the pager before the page rows are fetched.
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = daycarryoverDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Daycarryover> list = daycarryoverDao.searchPage(conditions);
        return list;
    }

    @Override
    public int setEnable(int daycarryoverid) {
        return daycarryoverDao.setEnable(daycarryoverid);
    }

    @Override
    public int setDisable(int daycarryoverid) {
        return daycarryoverDao.setDisable(daycarryoverid);
    }

    @Override
    @Transactional
    public int delete(int daycarryoverid) {
    	// Returns 0 without touching anything when the record does not exist or its isdownload is
    	// not 0; otherwise the link rows go first, then the record, and the record delete's row
    	// count is returned.
    	Daycarryover entity =  daycarryoverDao.get(daycarryoverid);
    	if (entity!= null  && entity.getIsdownload() == 0) {
    		orgdaycarryoverDao.delByDcoid(daycarryoverid);
    		return daycarryoverDao.delete(daycarryoverid);
    	}
        return 0;
    }

	@Override
	@Transactional
	public int insertWithBean(DaycarryoverBean daycarryover) {
		// The link rows use the id held by the bean after this insert, so the insert must leave
		// the generated daycarryoverid on the bean.
		int result = daycarryoverDao.insert(daycarryover);
		//组织中间表 orgdaycarryover 
		 if (result == 1) {
			 List<Integer>ogn = daycarryover.getOgnid();
			 if (ogn!= null && ogn.size() > 0) {
				 for (Integer ognid : ogn) {
					 Orgdaycarryover orgdaycarryover = new Orgdaycarryover();
					 orgdaycarryover.setDaycarryoverid(daycarryover.getDaycarryoverid());
					 orgdaycarryover.setOgnid(ognid);
					 orgdaycarryoverDao.insert(orgdaycarryover);
				 }
			 }
		 }
		
		return result;
	}

	@Override
	public DaycarryoverBean getWithBean(int daycarryoverid) {
		Daycarryover daycarryover = daycarryoverDao.get(daycarryoverid);
		DaycarryoverBean entity = new DaycarryoverBean(daycarryover);
		// When there are no link rows the bean's ognid list is left as the constructor set it
		// rather than set to an empty list.
		List<Orgdaycarryover> dco = orgdaycarryoverDao.getByDaycarryoverid(daycarryoverid);	
		if (dco != null && dco.size() > 0) {
			List<Integer>ognid = new ArrayList<Integer>();
			for (Orgdaycarryover item : dco) {
				ognid.add(item.getOgnid());
			}
			entity.setOgnid(ognid);
		}
		return entity;
	}

	@Override
	@Transactional
	public int updateWithBean(DaycarryoverBean daycarryover) {
		// The links are replaced, not merged: all existing rows for this id are deleted, then one
		// row per listed ognid is inserted, so a null or empty list leaves the record with no
		// organizations.
		int result = daycarryoverDao.update(daycarryover);
		//组织中间表 orgdaycarryover 
		 if (result == 1) {
			 List<Integer>ogn = daycarryover.getOgnid();
			 //删除
			 orgdaycarryoverDao.delByDcoid(daycarryover.getDaycarryoverid());
			 //新增
			 if (ogn!= null && ogn.size() > 0) {
				 for (Integer ognid : ogn) {
					 Orgdaycarryover orgdaycarryover = new Orgdaycarryover();
					 orgdaycarryover.setDaycarryoverid(daycarryover.getDaycarryoverid());
					 orgdaycarryover.setOgnid(ognid);
					 orgdaycarryoverDao.insert(orgdaycarryover);
				 }
			 }
		 }
		
		return result;
	}

	@Override
	public List<Orgdaycarryover> getOrgByDcoid(int daycarryoverid) {
		return orgdaycarryoverDao.getByDaycarryoverid(daycarryoverid);
	}

	@Override
	public List<Orgdaycarryover> getAllOrg() {
		
		return orgdaycarryoverDao.getAll();
	}

	@Override
	public Map<String, Object> getByOrg() {
		// Wraps the rows in the response shape used by these services: code "0", a msg map whose
		// key is the message text, and the list.
		Map<String, Object> map=new HashMap<>();
		List<Daycarryover> daycarryovers=new ArrayList<>();
		daycarryovers=daycarryoverDao.getByOrg();

		map.put("code","0");
		map.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
		map.put("list",daycarryovers);
		return map;
	}
		
	  @Override
	    public String getMaxpstno() {
	        return daycarryoverDao.getMaxpstno();
	    }
}
