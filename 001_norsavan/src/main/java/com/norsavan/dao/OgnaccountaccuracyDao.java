/*
 * Declares the links between organizations and Accountaccuracy entries. It reads them by either id
 * and has joined reads that return Organizations or Accountaccuracy rows. A map-driven read
 * returns OgnaccountaccuracyBean beans, and a paged search takes one conditions map for both page
 * and count. The last method deletes a single link by both ids.
 */
package com.norsavan.dao;

import com.norsavan.bean.OgnaccountaccuracyBean;
import com.norsavan.model.Accountaccuracy;
import com.norsavan.model.Ognaccountaccuracy;
import com.norsavan.model.Organizations;
import java.util.List;
import java.util.Map;

public interface OgnaccountaccuracyDao extends BaseDao<Ognaccountaccuracy> {

    List<Ognaccountaccuracy> getByAccountaccuracyid(Integer accountaccuracyid);

    List<Ognaccountaccuracy> getAccountaccuracyByAccountaccuracyid(Integer accountaccuracyid);

    List<Ognaccountaccuracy> getByOgnid(Integer ognid);

    List<Organizations> getOrganizationsByOgnid(Integer ognid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ognaccountaccuracy> searchPage(Map<String, Object> conditions);

    List<OgnaccountaccuracyBean> getBy(Map<String, Object> conditions);

    List<Accountaccuracy> ognIsExist(Integer ognid);

    /**
     * Both ids are unannotated, so they bind by position: ognid first, then accountaccuracyid.
     */
    Integer deleteByOgnidAndAcid(Integer ognid, Integer accountaccuracyid);
}
