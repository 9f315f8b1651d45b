/*
 * Manages the meal-order records of organization base stations by passing most calls straight to
 * OgnbasestationmealorderDao. The two paged searches each run in a transaction of their own.
 * searchPage writes paging keys into the caller's map and records the total row count on the pager
 * before it fetches rows. delete is the only method with its own logic: it either flags downloaded
 * entries or removes the base station's rows.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.OgnbasestationmealorderDao;
import com.norsavan.model.Ognbasestation;
import com.norsavan.model.Ognbasestationmealorder;
import com.norsavan.service.OgnbasestationmealorderService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OgnbasestationmealorderServiceImpl implements OgnbasestationmealorderService {
    /**
     * Spring injects this DAO, and every method reads or writes through it.
     */
    @Autowired
    private OgnbasestationmealorderDao ognbasestationmealorderDao;

    @Override
    public List<Ognbasestationmealorder> getByBasestationid(int basestationid) {
        return ognbasestationmealorderDao.getByBasestationid(basestationid);
    }

    @Override
    public List<Ognbasestation> getOgnbasestationByBasestationid(int basestationid) {
        return ognbasestationmealorderDao.getOgnbasestationByBasestationid(basestationid);
    }

    @Override
    public List<Ognbasestationmealorder> getAll() {
        return ognbasestationmealorderDao.getAll();
    }

    @Override
    public int insert(Ognbasestationmealorder ognbasestationmealorder) {
        return ognbasestationmealorderDao.insert(ognbasestationmealorder);
    }

    @Override
    public int insertSelective(Ognbasestationmealorder ognbasestationmealorder) {
        return ognbasestationmealorderDao.insertSelective(ognbasestationmealorder);
    }

    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Ognbasestationmealorder> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = ognbasestationmealorderDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Ognbasestationmealorder> list = ognbasestationmealorderDao.searchPage(conditions);
        return list;
    }
    
    /**
     * Unlike searchPage, this method neither adds paging keys nor sets a row count, so the
     * caller's map goes to the DAO as given.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public List<Ognbasestationmealorder> searchPageByKeywords(Map<String, Object> conditions) {
        List<Ognbasestationmealorder> list = ognbasestationmealorderDao.searchPageByKeywords(conditions);
        return list;
    }
    
	@Override
	public int isExist(Map<String, Object> conditions) {
		return ognbasestationmealorderDao.isExist(conditions);
	}

	/**
	 * Returns 99 when get gives null, and changes nothing in that case. If str is anything but
	 * "update", including null, the loop looks for the first entry with isdownload 1. Finding one
	 * calls updateStatus with 2 and returns that result without deleting. For example, entries
	 * with isdownload 0 and 1 lead to the status update. With str "update", an empty list, or no
	 * downloaded entry, the rows are deleted instead.
	 */
	@Override
	@Transactional
	public int delete(int basestationid, String str) {
		List<Ognbasestationmealorder> basestation = ognbasestationmealorderDao.get(basestationid);
		if (basestation == null) {
			return 99;
		}
		// -1 means no status update has run yet, and the check below then falls through to the
		// delete.
		int result = -1;
		// Entries already downloaded are only flagged (status 2) instead of being removed
		if (!"update".equals(str)) {
			if (basestation.size() > 0) {
				for (Ognbasestationmealorder o : basestation) {
					if (o.getIsdownload() == 1) {
						result = ognbasestationmealorderDao.updateStatus(basestationid, 2);
						break;
					}
				}
			}
		}
		if (result != -1) {
			return result;
		}
		result = ognbasestationmealorderDao.delete(basestationid);

		return result;
	}

}
