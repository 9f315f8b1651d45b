/*
 * Spring service that passes UnionPay record inserts and out-trade-number lookups straight to the
 * injected DAO, adding no logic of its own.
 */
package com.norsavan.impl;

import com.norsavan.dao.UnionPayDao;
import com.norsavan.model.UnionPay;
import com.norsavan.service.UnionPayService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UnionPayServiceImpl implements UnionPayService {

    /**
     * Spring injects this by type at startup.
     */
    @Autowired
    private UnionPayDao unionPayDao;

    @Override
    public int insert(UnionPay unionPay) {
        return unionPayDao.insert(unionPay);
    }

    @Override
    public List<UnionPay> getByOutTradeno(String outTradeNo) {
        // The result is a list, so one out-trade number may match several records.
        return unionPayDao.getByOutTradeno(outTradeNo);
    }
}
