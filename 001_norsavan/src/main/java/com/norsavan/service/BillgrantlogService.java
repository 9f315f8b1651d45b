/*
 * Declares lookup by int bglid, a full listing, and plain and selective insert and update for
 * Billgrantlog records, plus getMaxId, which returns a String although get takes an int.
 */
package com.norsavan.service;

import com.norsavan.model.Billgrantlog;
import java.util.List;

public interface BillgrantlogService {

    Billgrantlog get(int bglid);

    List<Billgrantlog> getAll();

    int insert(Billgrantlog billgrantlog);

    int insertSelective(Billgrantlog billgrantlog);

    int update(Billgrantlog billgrantlog);

    int updateSelective(Billgrantlog billgrantlog);

    String getMaxId();
}
