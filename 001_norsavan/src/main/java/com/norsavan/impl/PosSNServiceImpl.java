/*
 * Validates a mobile POS serial number and returns the license string from SignUtil when it
 * passes. getSn returns code "0" with the license in list. It returns code "1" with an empty list
 * and a plain-text msg when the serial is unknown or its authorization date has passed.
 */
package com.norsavan.impl;

import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.SignUtil;
import com.norsavan.dao.PosSNDao;
import com.norsavan.model.PosSN;
import com.norsavan.service.CacheService;
import com.norsavan.service.PosSNService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class PosSNServiceImpl implements PosSNService {

    private Logger _log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private PosSNDao posSNDao;
    @Autowired
    private CacheService cacheService;

    @Override
    @NotTransactional
    public int getCountBySn(String sn) {
        return posSNDao.getCountBySn(sn);
    }

    @Override
    @NotTransactional
    public Map<String, Object> getSn(String sn) {
        _log.info("移动pos-sn验证。sn号[{}]", sn);
        Map<String, Object> map = new HashMap<>();
        List<String> list = new ArrayList<>();
        //如果是云中台模式，不需要本地验证
        if(cacheService.getOmpSchema() == 1) {
            list.add(SignUtil.getLic());
            map.put("code", "0");
            map.put("msg", "Successfuloperation!");
            map.put("list", list);
            return map;
        }
        PosSN posSN = posSNDao.get(sn);
        if (Objects.isNull(posSN)) {
            _log.info("SN号({})不存在", sn);
            map.put("code", "1");
            map.put("msg", "sn不存在");
            map.put("list", list);
            return map;
        }
        // A null drrq means no expiry. Both today and drrq are formatted with the ymd2 pattern and
        // compared as integers; the test is strictly greater, so the expiry day itself still
        // passes.
        if(!StringUtils.isEmpty(posSN.getDrrq())){
            if (Integer.parseInt(((DateFormat) DateFormatThreadLocal.ymd2.get()).format(new Date())) > Integer.parseInt(((DateFormat) DateFormatThreadLocal.ymd2.get()).format(posSN.getDrrq()))) {
                _log.info("SN号({})已过期", sn);
                map.put("code", "1");
                map.put("msg", "您的授权已到期，请联系工作人员重新授权");
                map.put("list", list);
                return map;
            }
        }
        list.add(SignUtil.getLic());
        map.put("code", "0");
        map.put("msg", "Successfuloperation!");
        map.put("list", list);
        return map;
    }
}
