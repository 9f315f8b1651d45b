package com.norsavan.dao;

import com.norsavan.model.Billrecove;
import java.util.List;

public interface BillrecoveDao extends BaseDao<Billrecove> {

    List<Billrecove> getDataForCloud(List<String> billStrs);

    void changeBillRecoveStatus(List<String> invoiceBillids);
}
