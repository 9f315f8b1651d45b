package com.norsavan.dao;

import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import java.util.List;
import java.util.Map;

public interface BillbackdetailedDao extends BaseDao<Billbackdetailed> {

    List<Billbackdetailed> getByBilldetailedinvolveid(List<Billdetailedlist> dishesList);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billbackdetailed> searchPage(Map<String, Object> conditions);

    List<Billbackdetailed> getDataForCloud(List<String> billdetailedlist);

    List<Billbackdetailed> getByBilldetailedinvolveid1(List<Billdetailed> dishesList);

    List<Billbackdetailed> getBillbackdetailed(List<Billdetailedlist> billdetailedlists);

    Double getByBilldetailedBacknum(Integer billdetailedid);
}
