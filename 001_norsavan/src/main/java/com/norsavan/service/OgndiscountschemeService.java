/*
 * Declares the read, write, paged search and delete contract for Ogndiscountscheme records,
 * reachable by their own id, by dsid, by ognid or by the dsid and ognid pair.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Ogndiscountscheme;
import java.util.List;
import java.util.Map;

public interface OgndiscountschemeService {

    Ogndiscountscheme get(int ogndiscountschemeid);

    List<Ogndiscountscheme> getByDsid(int dsid);

    List<Ogndiscountscheme> getAll();

    int insert(Ogndiscountscheme ogndiscountscheme);

    int insertSelective(Ogndiscountscheme ogndiscountscheme);

    int update(Ogndiscountscheme ogndiscountscheme);

    int updateSelective(Ogndiscountscheme ogndiscountscheme);

    List<Ogndiscountscheme> searchPage(Map<String, Object> conditions, DataPager pager);

    List<Ogndiscountscheme> getByOgnid(int ognid);

    /**
     * Deletes by ognid, which getByOgnid shows can map to a list of records, while delByOgndisid
     * takes a single id.
     */
    int delByOgnid(int ognid);

    int delByOgndisid(int ogndiscountschemeid);

    List<Ogndiscountscheme> getByDsidOgnid(int dsid, int ognid);
}
