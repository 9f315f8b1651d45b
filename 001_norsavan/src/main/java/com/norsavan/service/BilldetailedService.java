/*
 * Declares lookup, listing, insert and update for Billdetailed records, by int billdetailedid for
 * one or int billid for a bill's lines.
 */
package com.norsavan.service;

import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import java.util.List;

public interface BilldetailedService {

    Billdetailed get(int billdetailedid);

    List<Billdetailed> getByBillid(int billid);

    /**
     * Returns Bill objects rather than Billdetailed, although it takes the same int billid as
     * getByBillid.
     */
    List<Bill> getBillByBillid(int billid);

    List<Billdetailed> getAll();

    int insert(Billdetailed billdetailed);

    int insertSelective(Billdetailed billdetailed);

    int update(Billdetailed billdetailed);

    int updateSelective(Billdetailed billdetailed);
}
