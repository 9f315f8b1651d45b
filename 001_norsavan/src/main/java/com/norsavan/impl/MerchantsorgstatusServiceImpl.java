/*
 * Spring service for merchant organisation status records that hands get, insert and update
 * straight to the injected DAO, with no checks or paging.
 */
package com.norsavan.impl;

import com.norsavan.dao.MerchantsorgstatusDao;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.service.MerchantsorgstatusService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 企业机构状态
 */
@Service
public class MerchantsorgstatusServiceImpl  implements MerchantsorgstatusService {

    /**
     * Injected by Spring into the field, so the class only works as a container-managed bean.
     */
    @Autowired
    private MerchantsorgstatusDao merchantsorgstatusDao;

    /**
     * 根据主健id 获取企业机构状态
     * @param type 主健id
     * @return
     */
    public Merchantsorgstatus get(int type){
        // The argument, named type, is the lookup key and goes to the DAO unchanged.
        return merchantsorgstatusDao.get(type);
    }

    /**
     * 新增企业机构状态
     * @param merchantsorgstatus
     * @return
     */
    @Override
    public int insert(Merchantsorgstatus merchantsorgstatus) {
        return merchantsorgstatusDao.insert(merchantsorgstatus);
    }

    /**
     * 修改企业机构状态
     * @param merchantsorgstatus
     * @return
     */
    @Override
    public int update(Merchantsorgstatus merchantsorgstatus) {
        return merchantsorgstatusDao.update(merchantsorgstatus);
    }


}
