/*
 * Spring service that serves the brand logo by passing each request straight to the injected DAO.
 */
package com.norsavan.impl;

import com.norsavan.dao.BrandDao;
import com.norsavan.service.BrandService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BrandServiceImpl implements BrandService {

	@Autowired
	private BrandDao brandDao;

	/**
	 * Returns the DAO's map unchanged, null included.
	 */
	public Map<String, Object> getLogo() {
		return brandDao.getLogo();
	}

}
