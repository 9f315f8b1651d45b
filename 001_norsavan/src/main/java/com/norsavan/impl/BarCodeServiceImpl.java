/*
 * Service that fetches barcode records through the DAO and returns them inside the success
 * response map built by CacheServiceImpl, under the "list" key.
 */
package com.norsavan.impl;

import com.norsavan.common.Utils;
import com.norsavan.dao.BarCodeDao;
import com.norsavan.model.BarCode;
import com.norsavan.service.BarCodeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BarCodeServiceImpl implements BarCodeService {

    @Autowired
    private BarCodeDao barCodeDao;

    @Override
    public Map<String, Object> barCodeConf() {
        List<BarCode> list = barCodeDao.get();
        Map<String, Object> map = CacheServiceImpl.getSuccessMap();
        // When Utils.isListNull flags the DAO result, a new empty ArrayList is stored instead of
        // it.
        map.put("list", Utils.isListNull(list) ? new ArrayList<>() : list);
        return map;
    }
}
