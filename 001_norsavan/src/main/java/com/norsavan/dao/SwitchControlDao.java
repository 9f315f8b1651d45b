/*
 * Mapper for SwitchControl settings over BaseDao: a single SwitchControlBean, the full
 * SwitchControl list, one bean by fkey, and a write driven by a value map that returns an Integer.
 */
package com.norsavan.dao;

import com.norsavan.bean.SwitchControlBean;
import com.norsavan.model.SwitchControl;
import java.util.List;
import java.util.Map;

public interface SwitchControlDao extends BaseDao<SwitchControl> {

    SwitchControlBean getSwitchControl();

    List<SwitchControl> getSwitchControlList();

    SwitchControlBean getSwitchControlB(String fkey);

    Integer setSwitchControlB(Map<String, Object> valueMap);
}
