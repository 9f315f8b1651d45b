package com.norsavan.dao;

import com.norsavan.model.Billrecoverlog;
import java.util.List;
import java.util.Map;

public interface BillrecoverlogDao extends BaseDao<Billrecoverlog> {

    List<Billrecoverlog> getDataForCloud(List<String> billStrs);

    Integer getByShift(Map<String, Object> jMap);

    List<Billrecoverlog> getByBillid(String billid);
}
