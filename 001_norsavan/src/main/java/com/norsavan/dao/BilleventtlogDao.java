package com.norsavan.dao;

import com.norsavan.model.Billeventtlog;
import java.util.List;
import java.util.Map;

public interface BilleventtlogDao extends BaseDao<Billeventtlog> {

    List<Billeventtlog> getDataForCloud(List<String> billStrs);

    List<Billeventtlog> getTransferDataBySourceBillid(String billid);

    void batchInsert(List<Billeventtlog> insertBilleventlogList);

    List<Billeventtlog> getChangeTableLogByBillid(String billid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billeventtlog> searchPage(Map<String, Object> conditions);
}
