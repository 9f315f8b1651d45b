/*
 * Declares read, write and paged search operations for Ognpayment records, looked up by their own
 * id, by pmid, by ognid, or by both together.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Ognpayment;
import java.util.List;
import java.util.Map;

public interface OgnpaymentService {

    Ognpayment get(int ognpaymentid);

    List<Ognpayment> getByPmid(int pmid);

    List<Ognpayment> getByOgnid(int ognid);

    List<Ognpayment> getAll();

    int insert(Ognpayment ognpayment);

    int insertSelective(Ognpayment ognpayment);

    int update(Ognpayment ognpayment);

    int updateSelective(Ognpayment ognpayment);

    List<Ognpayment> searchPage(Map<String, Object> conditions, DataPager pager);

    List<Ognpayment> getByOgnidPmid(int ognid, int pmid);

    /**
     * Removal is keyed by pmid rather than by the record's own id.
     */
    int deleteByPmid(int pmid);
}
