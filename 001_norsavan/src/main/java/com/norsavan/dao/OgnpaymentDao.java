/*
 * Adds to BaseDao Ognpayment reads by pmid, ognid or both, a delete by pmid, and a paged search
 * whose count takes the same conditions map.
 */
package com.norsavan.dao;

import com.norsavan.model.Ognpayment;
import java.util.List;
import java.util.Map;

public interface OgnpaymentDao extends BaseDao<Ognpayment> {

    List<Ognpayment> getByPmid(Integer pmid);

    List<Ognpayment> getByOgnid(Integer ognid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Ognpayment> searchPage(Map<String, Object> conditions);

    List<Ognpayment> getByOgnidPmids(Integer ognid, Integer pmid);

    Integer deleteByPmid(Integer pmid);
}
