package com.norsavan.impl;

import com.norsavan.dao.PrivilegeDao;
import com.norsavan.service.PrivilegeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean for PrivilegeService; it declares no methods of its own.
 */
@Service
public class PrivilegeServiceImpl implements PrivilegeService {

	@Autowired
	private PrivilegeDao privilegeDao;

}
