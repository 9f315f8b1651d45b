/*
 * Declares Ogndiscountschemert rows of an organization discount scheme. It has a read and a delete
 * by scheme id, a joined read of the Ogndiscountscheme rows, and paging with its count.
 */
package com.norsavan.dao;

import com.norsavan.model.Ogndiscountscheme;
import com.norsavan.model.Ogndiscountschemert;
import java.util.List;
import java.util.Map;

public interface OgndiscountschemertDao extends BaseDao<Ogndiscountschemert> {

    List<Ogndiscountschemert> getByOgndiscountschemeid(Integer ogndiscountschemeid);

    List<Ogndiscountscheme> getOgndiscountschemeByOgndiscountschemeid(Integer ogndiscountschemeid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ogndiscountschemert> searchPage(Map<String, Object> conditions);

    Integer delByOgndiscountschemeid(Integer ogndiscountschemeid);
}
