/*
 * Declares Merchantsregion access keyed by int mrid: fetch, enable, disable and delete. It also
 * declares full listing and whole or selective insert and update that return ints.
 */
package com.norsavan.service;

import com.norsavan.model.Merchantsregion;
import java.util.List;

public interface MerchantsregionService {

    Merchantsregion get(int mrid);

    List<Merchantsregion> getAll();

    int insert(Merchantsregion merchantsregion);

    int insertSelective(Merchantsregion merchantsregion);

    int update(Merchantsregion merchantsregion);

    int updateSelective(Merchantsregion merchantsregion);

    int setEnable(int mrid);

    int setDisable(int mrid);

    int delete(int mrid);
}
