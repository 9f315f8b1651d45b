/*
 * Accountaccuracy queries on top of BaseDao's by-key statements: two paged searches, each a count
 * and a list taking the same conditions map, enable, disable and logical delete by id, and a
 * lookup by ognid.
 */
package com.norsavan.dao;

import com.norsavan.model.Accountaccuracy;
import java.util.List;
import java.util.Map;

public interface AccountaccuracyDao extends BaseDao<Accountaccuracy> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Accountaccuracy> searchPage(Map<String, Object> conditions);

    Integer setEnable(Integer accountaccuracyid);

    Integer setDisable(Integer accountaccuracyid);

    Integer logicDel(Integer accountaccuracyid);

    Integer searchPageByKeywordsCount(Map<String, Object> conditions);

    List<Accountaccuracy> searchPageByKeywords(Map<String, Object> conditions);

    List<Accountaccuracy> getByOgnid(Integer ognid);
}
