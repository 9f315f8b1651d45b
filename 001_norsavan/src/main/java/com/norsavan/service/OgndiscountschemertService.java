/*
 * Declares access to Ogndiscountschemert records grouped under an ogndiscountschemeid: list,
 * insert, paged search and delete by that id, plus a lookup returning Ogndiscountscheme rows for
 * the same id.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Ogndiscountscheme;
import com.norsavan.model.Ogndiscountschemert;
import java.util.List;
import java.util.Map;

public interface OgndiscountschemertService {

    List<Ogndiscountschemert> getByOgndiscountschemeid(int ogndiscountschemeid);

    /**
     * Returns the Ogndiscountscheme type, not Ogndiscountschemert, for the given id.
     */
    List<Ogndiscountscheme> getOgndiscountschemeByOgndiscountschemeid(int ogndiscountschemeid);

    List<Ogndiscountschemert> getAll();

    int insert(Ogndiscountschemert ogndiscountschemert);

    int insertSelective(Ogndiscountschemert ogndiscountschemert);

    List<Ogndiscountschemert> searchPage(Map<String, Object> conditions, DataPager pager);

    int delByOgndiscountschemeid(int ogndiscountschemeid);
}
