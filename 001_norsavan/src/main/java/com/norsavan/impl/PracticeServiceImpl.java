/*
 * Returns every practice record in the shared response shape: code "0", a msg map and the list.
 * When the cached configuration has multilingual set to 1, each practice name is first translated
 * through the language dictionary.
 */
package com.norsavan.impl;

import com.norsavan.dao.PracticeDao;
import com.norsavan.model.Practice;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PracticeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 做法表服务层接口实现类
 */
@Service
public class PracticeServiceImpl implements PracticeService {

    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * 获取所有Practice对象
     *
     * @return Map<String, Object>
     */
    @Override
    public Map<String, Object> getAll() {
        Map<String,Object> resultMap = new HashMap<>();
        List<Practice> list = practiceDao.getAll();
        practiceNameTranslate(list);
        resultMap.put("code","0");
        // msg is a map with one key, the message text, mapped to null. The anonymous subclass
        // fills it in its instance initializer.
        resultMap.put("msg",new HashedMap(){{put("Successfuloperation!", null);}});
        resultMap.put("list",list);
        return resultMap;
    }

    private void  practiceNameTranslate(List<Practice> list){
        // Names are overwritten in place on the objects returned by the DAO. With multilingual set
        // to any value other than 1, names are returned as stored.
        if ( cacheService.getConfigure().getMultilingual()==1 ){
            list.forEach(i->{
                i.setPracticename(languageDicService.baseDataTranslate("practice",i.getPracticeid(),i.getPracticename()));
            });
        }
    }
}
