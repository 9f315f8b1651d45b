/*
 * Spring service that stores a CanPanUpdate by passing it to the injected UpdateDao's add and
 * returning the DAO's int result to the caller unchanged.
 */
package com.norsavan.impl.canpan;

import com.norsavan.bean.canpan.CanPanUpdate;
import com.norsavan.canpan.UpdateDao;
import com.norsavan.service.canpan.UpdateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UpdateServiceImpl implements UpdateService {

    @Autowired
    private UpdateDao updateDao;


    @Override
    public int add(CanPanUpdate update) {
        return updateDao.add(update);
    }

}
