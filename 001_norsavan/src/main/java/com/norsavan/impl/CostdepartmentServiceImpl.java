/*
 * Loads every cost department through CostdepartmentDao and overwrites each name in place with
 * what LanguageDicService.baseDataTranslate returns for the key "costdepartment", the department
 * id and the stored name.
 */
package com.norsavan.impl;

import com.norsavan.dao.CostdepartmentDao;
import com.norsavan.model.Costdepartment;
import com.norsavan.service.CostdepartmentService;
import com.norsavan.service.LanguageDicService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CostdepartmentServiceImpl implements CostdepartmentService {

	@Autowired
	private CostdepartmentDao costdepartmentDao;
	
	@Autowired
	private LanguageDicService languageDicService;

	public List<Costdepartment> getAll() {
		List<Costdepartment> costdepartments = costdepartmentDao.getAll();
		// A null or empty list skips translation and is returned as is, so callers can still
		// receive null.
		if (costdepartments != null && costdepartments.size()>0) {
			for (Costdepartment costdepartment : costdepartments) {
				costdepartment.setCdname(languageDicService.baseDataTranslate("costdepartment",costdepartment.getCdid(), costdepartment.getCdname()));
			}
		}
		return costdepartments;
	}
}
