/*
 * Advertisingsettings access on BaseDao, plus a list lookup by ognid.
 */
package com.norsavan.dao;

import com.norsavan.model.Advertisingsettings;
import java.util.List;

public interface AdvertisingsettingsDao extends BaseDao<Advertisingsettings> {

    List<Advertisingsettings> getAdvertisingsettingsByOgnid(Integer ognid);
}
