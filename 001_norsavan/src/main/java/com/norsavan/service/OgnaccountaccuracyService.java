/*
 * Declares Ognaccountaccuracy rows that pair an ognid with an accountaccuracyid. It covers lookups
 * from either side, lookups that return Organizations or Accountaccuracy rows, full listing,
 * inserts and paged search. Deletion works either by accountaccuracyid alone or by the ognid and
 * accountaccuracyid pair.
 */
package com.norsavan.service;

import com.norsavan.bean.OgnaccountaccuracyBean;
import com.norsavan.common.DataPager;
import com.norsavan.model.Accountaccuracy;
import com.norsavan.model.Ognaccountaccuracy;
import com.norsavan.model.Organizations;
import java.util.List;
import java.util.Map;

public interface OgnaccountaccuracyService {

    List<Ognaccountaccuracy> getByAccountaccuracyid(int accountaccuracyid);

    List<Ognaccountaccuracy> getAccountaccuracyByAccountaccuracyid(int accountaccuracyid);

    List<Ognaccountaccuracy> getByOgnid(int ognid);

    List<Organizations> getOrganizationsByOgnid(int ognid);

    List<Ognaccountaccuracy> getAll();

    int insert(Ognaccountaccuracy ognaccountaccuracy);

    int insertSelective(Ognaccountaccuracy ognaccountaccuracy);

    List<Ognaccountaccuracy> searchPage(Map<String, Object> conditions, DataPager pager);

    int delete(int accountaccuracyid);

    /**
     * getBy returns OgnaccountaccuracyBean rows, not model rows, for a conditions map.
     */
    List<OgnaccountaccuracyBean> getBy(Map<String, Object> conditions);

    /**
     * ognIsExist returns a list of Accountaccuracy rather than a boolean.
     */
    List<Accountaccuracy> ognIsExist(int ognid);

    int deleteByOgnidAndAcid(int ognid, int accountaccuracyid);
}
