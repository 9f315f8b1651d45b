/*
 * Builds a response map listing every business location. Each location carries the cdm entries
 * fetched for its blid. Once every bean is built, the location names are translated in place when
 * multilingual mode is on. The map holds code "0", a msg map and the bean list under "list".
 */
package com.norsavan.impl;

import com.norsavan.bean.BusinesslocBean;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.BusinessloccdmDao;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Businessloccdm;
import com.norsavan.service.BusinesslocService;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinesslocServiceImpl implements BusinesslocService {
    @Autowired
    private BusinesslocDao businesslocDao;
    @Autowired
    private BusinessloccdmDao businessloccdmDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private LanguageDicService languageDicService;

    public Map<String, Object> getBusinessLoc() {
        Map<String, Object> resultMap = new HashMap<>();
        List<BusinesslocBean> businessLocBeanList=new ArrayList<>();
        List<Businessloc> businessLocList = businesslocDao.getAll();
        List<Businessloccdm> businessLocCdmList;
        for (Businessloc businessloc : businessLocList) {
            BusinesslocBean businesslocBean =new BusinesslocBean();
            businessLocCdmList = new ArrayList<>();
            // One DAO call per location, so N locations cost N+1 queries in total.
            businessLocCdmList = businessloccdmDao.getByBlid(businessloc.getBlid());
            businesslocBean.setStatus(businessloc.getStatus());
            businesslocBean.setBlid(businessloc.getBlid());
            businesslocBean.setBlno(businessloc.getBlno());
            businesslocBean.setOgnid(businessloc.getOgnid());
            businesslocBean.setBlname(businessloc.getBlname());
            businesslocBean.setOrder(businessloc.getOrder());
            businesslocBean.setBusinessloccdmList(businessLocCdmList);
            businessLocBeanList.add(businesslocBean);
        }
        // Runs after the loop so that the translated names overwrite the blname copied from each
        // entity.
        blNameTranslate(businessLocBeanList);
        resultMap.put("code", "0");
        // msg is an anonymous HashedMap subclass. Its single key is the message text and its value
        // is null, so it is not a plain string.
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resultMap.put("list", businessLocBeanList);
        return resultMap;
    }

    /**
     *头部餐别进行多语言转换
     */
    private void blNameTranslate(List<BusinesslocBean> businessLocBeanList) {
        //加载多语言参数设置
        if (cacheService.getConfigure().getMultilingual()==1){
            // Runs only when the cached configuration's multilingual flag equals 1. Each name is
            // looked up with the "businessloc" table key and its blid, and the current name is
            // passed along. The returned value replaces blname.
            businessLocBeanList.forEach(i-> i.setBlname(languageDicService.baseDataTranslate("businessloc",i.getBlid(),i.getBlname())));
        }
    }
}
