/*
 * Declares listing by int billid, a full listing, insert, update and paged search for Billpaylist
 * records; getBilllistByBillid returns Billlist objects for the same id, and there is no
 * single-record get.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpaylist;
import java.util.List;
import java.util.Map;

public interface BillpaylistService {

    List<Billpaylist> getByBillid(int billid);

    List<Billlist> getBilllistByBillid(int billid);

    List<Billpaylist> getAll();

    int insert(Billpaylist billpaylist);

    int insertSelective(Billpaylist billpaylist);

    int update(Billpaylist billpaylist);

    int updateSelective(Billpaylist billpaylist);

    List<Billpaylist> searchPage(Map<String, Object> conditions, DataPager pager);
}
