/*
 * Contract for listing, paging, inserting, updating and deleting Acewillparamset records. delete
 * takes an int id.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Acewillparamset;
import java.util.List;
import java.util.Map;

public interface AcewillparamsetService {

    List<Acewillparamset> getAll();

    List<Acewillparamset> searchPage(Map<String, Object> conditions, DataPager pager);

    int insert(Acewillparamset entity);

    int update(Acewillparamset entity);

    int delete(int id);
}
