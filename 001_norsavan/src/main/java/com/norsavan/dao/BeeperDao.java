/*
 * Beeper access on BaseDao, plus the configuration rows looked up by computerip.
 */
package com.norsavan.dao;

import com.norsavan.model.Beeper;
import java.util.List;

public interface BeeperDao extends BaseDao<Beeper> {

    List<Beeper> getConfigByip(String computerip);
}
