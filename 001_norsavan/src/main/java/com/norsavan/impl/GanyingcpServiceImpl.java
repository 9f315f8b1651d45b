/*
 * Resolves a store number to its smart-plate settings. It loads every store through
 * OrganizationsDao, takes the first store whose ognno equals the given number, and reads the
 * settings through GanyingcpDao by that store's ognid.
 */
package com.norsavan.impl;

import com.norsavan.dao.GanyingcpDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgganyingstore;
import com.norsavan.service.GanyingcpService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Smart-plate (ganying) settings of a store, looked up by the store number.
 */
@Service
public class GanyingcpServiceImpl implements GanyingcpService {

    @Autowired
    private OrganizationsDao organizationsDao;

    @Autowired
    private GanyingcpDao ganyingcpDao;

    /**
     * 按门店编号获取感应餐盘门店设置，门店不存在或未设置时返回null
     *
     * @param ognno 门店编号
     * @return
     */
    @Override
    public Orgganyingstore getByNo(String ognno) {
        // All stores are loaded and compared in memory, so the cost of each call grows with the
        // number of stores.
        List<Organizations> organizationsList = organizationsDao.getAll();
        if (organizationsList == null || ognno == null) {
            return null;
        }
        for (Organizations organizations : organizationsList) {
            // ognno is the receiver of equals, so a store row with a null ognno is skipped without
            // an exception, and the earliest match in list order wins.
            if (ognno.equals(organizations.getOgnno())) {
                return ganyingcpDao.get(organizations.getOgnid());
            }
        }
        // No match returns null, the same result as a null list or a null ognno.
        return null;
    }
}
