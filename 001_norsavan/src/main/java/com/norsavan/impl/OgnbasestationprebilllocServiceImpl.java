/*
 * Looks up base-station prebill location records by passing the given Ognbasestationprebillloc
 * straight to OgnbasestationprebilllocDao and returning its list unchanged. The DAO alone decides
 * which fields of the argument act as filters.
 */
package com.norsavan.impl;

import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.service.OgnbasestationprebilllocService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OgnbasestationprebilllocServiceImpl implements OgnbasestationprebilllocService {
	@Autowired
	private OgnbasestationprebilllocDao ognbasestationprebilllocDao;

	@Override
	public List<Ognbasestationprebillloc> getOgnbasestationprebillloc(Ognbasestationprebillloc ognbases) {
		return ognbasestationprebilllocDao.getOgnbasestationprebillloc(ognbases);
	}

}
