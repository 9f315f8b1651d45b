/*
 * Mapper for SpecialEventsSetting over BaseDao, reading either the rows whose numbers are in a Set
 * bound as noSet or the rows for one ognid.
 */
package com.norsavan.dao;

import com.norsavan.model.SpecialEventsSetting;
import java.util.List;
import java.util.Set;
import org.apache.ibatis.annotations.Param;

public interface SpecialEventsSettingDao extends BaseDao<SpecialEventsSetting> {

    List<SpecialEventsSetting> listByNos(@Param("noSet") Set<Integer> noSet);

    List<SpecialEventsSetting> listAll(Integer ognid);
}
