package com.norsavan.dao;

import com.norsavan.model.SpecialEventsSetting;
import java.util.List;
import java.util.Set;

public interface SpecialEventsSettingDao extends BaseDao<SpecialEventsSetting> {

    List<SpecialEventsSetting> listByNos(Set<Integer> noSet);

    List<SpecialEventsSetting> listAll(Integer ognid);
}
