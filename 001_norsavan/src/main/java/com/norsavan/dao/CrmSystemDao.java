package com.norsavan.dao;

import com.norsavan.model.CrmSystem;
import java.util.List;
import java.util.Map;

public interface CrmSystemDao extends BaseDao<CrmSystem> {

    Integer batchSaveUserLevel(List<Map<String, String>> list);
}
