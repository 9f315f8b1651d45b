package com.norsavan.dao;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billfreedetailed;
import java.util.List;
import java.util.Map;

public interface BillfreedetailedDao extends BaseDao<Billfreedetailed> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billfreedetailed> searchPage(Map<String, Object> conditions);

    List<Billfreedetailed> getByBilldetailedid(Integer billdetailedid);

    void updateCount(String billdetailedid, String billdetailedid1, String count);

    void deleteByDetailedid(String billdetailedid);

    List<Billfreedetailed> getDataForCloud(List<String> billdetailedlist);

    void replaceBatchInsert(List<Billfreedetailed> replaceBillfreedetailedList);

    void insertForCopy(List<Billfreedetailed> billfreedetaileds);

    List<Billfreedetailed> getBillfreedetailed(List<Billdetailedlist> billdetailedlists);
}
