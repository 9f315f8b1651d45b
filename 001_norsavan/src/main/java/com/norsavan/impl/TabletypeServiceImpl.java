/*
 * Serves all table types as a response map, translating each type's name in place when the cached
 * configuration turns multilingual on. getAll loads the list from TabletypeDao and hands it to
 * rtNameTranslate. It then packs code "0", a message map and the list into the result.
 */
package com.norsavan.impl;

import com.norsavan.dao.TabletypeDao;
import com.norsavan.model.Tabletype;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.TabletypeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TabletypeServiceImpl implements TabletypeService {
    @Autowired
    private TabletypeDao tabletypeDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private LanguageDicService languageDicService;

    public Map<String, Object> getAll() {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        List<Tabletype> list = this.tabletypeDao.getAll();
        this.rtNameTranslate(list);
        resultMap.put("code","0");
        // The message is a map whose single key is the success text, mapped to null.
        resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
        resultMap.put("list",list);
        return resultMap;
    }

    private void rtNameTranslate(List<Tabletype> list) {
        // Any multilingual value other than 1 leaves the names exactly as loaded.
        if (this.cacheService.getConfigure().getMultilingual() == 1) {
            list.forEach(
                    i -> i.setRtname(this.languageDicService.baseDataTranslate("tabletype", i.getRtid(), i.getRtname()))
            );
        }
    }
}
