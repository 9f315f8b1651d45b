/*
 * Declares lookup, listing, insert, update and paged search for Billpay records. It adds an amount
 * query by epno, shift id and data type, a lookup by serial number, and three void calls over
 * String-keyed maps.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Bill;
import com.norsavan.model.Billpay;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface BillpayService {

    Billpay get(int billpayid);

    List<Billpay> getByBillid(int billid);

    List<Bill> getBillByBillid(int billid);

    List<Billpay> getAll();

    int insert(Billpay billpay);

    int insertSelective(Billpay billpay);

    int update(Billpay billpay);

    int updateSelective(Billpay billpay);

    List<Billpay> searchPage(Map<String, Object> conditions, DataPager pager);

    /**
     * Declares the checked ParseException, so callers must handle it; the result is a String-keyed
     * map.
     */
    Map<String, Object> getAmount(String epno, int billshiftid, int datatype) throws ParseException;

    Billpay getBySerialno(String serialno);

    void savePrePayInfo(Map<String, Object> saveMap);

    void delPrePayInfo(Map<String, Object> delMap);

    void delTikTokPrePayInfo(Map<String, Object> delMap);
}
