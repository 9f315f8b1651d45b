package com.norsavan.dao;

import com.norsavan.model.Billgrantlog;
import java.util.List;
import java.util.Map;

public interface BillgrantlogDao extends BaseDao<Billgrantlog> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billgrantlog> searchPage(Map<String, Object> conditions);

    String getMaxId();

    List<Billgrantlog> getGrantLogForCloud();

    void changeUploadStatus(List<Billgrantlog> billgrantlogs);
}
