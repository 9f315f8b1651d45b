/*
 * ChangePriceRecords data access, adding one lookup by ognid and billdetailedid.
 */
package com.norsavan.dao;

import com.norsavan.model.ChangePriceRecords;
import java.io.Serializable;

public interface ChangePriceRecordsDao extends BaseDao<ChangePriceRecords> {

    ChangePriceRecords getChangePriceRecords(Integer ognid, Serializable billdetailedid);
}
