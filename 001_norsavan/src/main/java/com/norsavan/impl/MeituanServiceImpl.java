/*
 * Exposes lookup, update and insert of Orgmeituanstore records as a Spring service by passing each
 * call straight to the injected MeituanDao and returning its result unchanged; the update and
 * insert parameter maps go to the DAO as given.
 */
package com.norsavan.impl;

import com.norsavan.dao.MeituanDao;
import com.norsavan.model.Orgmeituanstore;
import com.norsavan.service.MeituanService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MeituanServiceImpl implements MeituanService {

	@Autowired
	private MeituanDao meituanDao;
	
	@Override
	public Orgmeituanstore get(int ognid) {
		return meituanDao.get(ognid);
	}

	@Override
	public Orgmeituanstore getByOgnno(String posNo) {
		return meituanDao.getByOgnno(posNo);
	}

	@Override
	public int update(Map<String, Object> params) {
		return meituanDao.update(params);
	}

	@Override
	public int insert(Map<String, Object> params) {
		return meituanDao.insert(params);
	}

}
