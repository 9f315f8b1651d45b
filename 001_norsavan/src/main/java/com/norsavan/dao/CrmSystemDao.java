/*
 * CrmSystem data access, adding a batch save of user levels from a list of string maps bound under
 * the name list.
 */
package com.norsavan.dao;

import com.norsavan.model.CrmSystem;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface CrmSystemDao extends BaseDao<CrmSystem> {

    Integer batchSaveUserLevel(@Param("list") List<Map<String, String>> list);
}
