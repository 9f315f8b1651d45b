/*
 * Spring service with a single read, get, which returns the CanPanTable list straight from the
 * injected TablesDao without change in between.
 */
package com.norsavan.impl.canpan;

import com.norsavan.bean.canpan.CanPanTable;
import com.norsavan.canpan.TablesDao;
import com.norsavan.service.canpan.TablesService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TablesServiceImpl implements TablesService {

    @Autowired
    private TablesDao tableDao;


    @Override
    public List<CanPanTable> get() {
        return tableDao.get();
    }




}
