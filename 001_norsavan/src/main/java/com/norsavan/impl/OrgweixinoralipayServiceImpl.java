/*
 * Reads and saves the Orgweixinoralipay record tied to an ognid, and save picks insert or update
 * depending on whether a record for it already exists.
 */
package com.norsavan.impl;

import com.norsavan.dao.OrgweixinoralipayDao;
import com.norsavan.model.Orgweixinoralipay;
import com.norsavan.service.OrgweixinoralipayService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgweixinoralipayServiceImpl implements OrgweixinoralipayService {

    @Autowired
    private OrgweixinoralipayDao orgweixinoralipayDao;

    public Orgweixinoralipay getByOgnid(int ognid) {
        return orgweixinoralipayDao.getByOgnid(ognid);
    }

    public int save(Orgweixinoralipay entity) {
        int result;
        // Existence is checked by the entity's ognid. The return value is the count from whichever
        // DAO call ran.
        Orgweixinoralipay old = orgweixinoralipayDao.getByOgnid(entity.getOgnid());
        if (old != null) {
            result = orgweixinoralipayDao.update(entity);
        } else {
            result = orgweixinoralipayDao.insert(entity);
        }
        return result;
    }

}
