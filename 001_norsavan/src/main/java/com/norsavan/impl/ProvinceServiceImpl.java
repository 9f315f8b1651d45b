/*
 * Spring service bean that answers province lookups by passing a caller-built condition map
 * straight to ProvinceDao.get and returning its list as is.
 */
package com.norsavan.impl;

import com.norsavan.dao.ProvinceDao;
import com.norsavan.model.Province;
import com.norsavan.service.ProvinceService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProvinceServiceImpl implements ProvinceService {

	@Autowired
	private ProvinceDao provinceDao;

	@Override
	public List<Province> get(Map<String, Object> conditions) {

		return provinceDao.get(conditions);
	}

}
