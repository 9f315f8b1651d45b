/*
 * EcoSetting data access, adding a no-argument read and a create call.
 */
package com.norsavan.dao;

import com.norsavan.model.EcoSetting;

public interface EcoSettingDao extends BaseDao<EcoSetting> {

    EcoSetting getEcoSetting();

    void createEcoSetting(EcoSetting ecoSetting);
}
