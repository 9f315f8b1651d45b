/*
 * MdEcoFailretry data access, adding a status-based read, a delete by string id, and a delete by
 * day string that returns an Integer.
 */
package com.norsavan.dao;

import com.norsavan.model.MdEcoFailretry;
import java.util.List;

public interface MdEcoFailretryDao extends BaseDao<MdEcoFailretry> {

    List<MdEcoFailretry> selectEcoFailretryAccStatus();

    void deleteByPrimaryKey(String id);

    Integer deleteByCreatetime(String day);
}
