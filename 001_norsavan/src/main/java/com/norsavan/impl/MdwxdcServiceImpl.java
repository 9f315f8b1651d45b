/*
 * Spring service bean that passes each Mdwxdc call straight to the injected DAO, adding no
 * validation or transformation.
 */
package com.norsavan.impl;

import com.norsavan.dao.MdwxdcDao;
import com.norsavan.model.Mdwxdc;
import com.norsavan.service.MdwxdcService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
 * @ClassName: MdwxdcServiceImpl 
 */
@Service
public class MdwxdcServiceImpl implements MdwxdcService {
	@Autowired
	private MdwxdcDao mdwxdcDao;

	@Override
	public int update(Map<String, Object> params) {
		// The params map goes to the DAO unchecked, and its int result returns unchanged.
		return mdwxdcDao.update(params);
	}
	
	@Override
	public int insert(Map<String, Object> params) {
		
		return mdwxdcDao.insert(params);
	}

	@Override
	public Mdwxdc get(int ognid) {
		// Whatever the DAO returns, including null, reaches the caller as is.
		return mdwxdcDao.get(ognid);
	}

}
