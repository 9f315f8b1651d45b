/*
 * Spring service whose compareDb method receives a string list, commit type, status record, org
 * id, increment flag and time, and returns null.
 */
package com.norsavan.impl;

import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.service.CompareDbService;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class CompareDbServiceImpl implements CompareDbService{

	public Map<String, Object> compareDb(List<String> list, int commitType, Merchantsorgstatus merchantsorgstatus,
			int ognid, int incrementFlag, long time) {
		return null;
	}
}
