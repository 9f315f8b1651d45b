package com.norsavan.dao;

import com.norsavan.model.ChangePriceRecords;

public interface ChangePriceRecordsDao extends BaseDao<ChangePriceRecords> {

    ChangePriceRecords getChangePriceRecords(Integer ognid, Integer billdetailedid);
}
