/*
 * Logisticsdayend records for the day end: a lookup by date string and an insert.
 */
package com.norsavan.dao;

import com.norsavan.model.Logisticsdayend;

public interface BillChainValidateDao {

    Logisticsdayend getDayEndSuccess(String date);

    void insertdayend(Logisticsdayend dayend);
}
