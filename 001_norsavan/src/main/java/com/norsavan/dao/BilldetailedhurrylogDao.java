package com.norsavan.dao;

import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedlist;
import java.util.List;
import java.util.Map;

public interface BilldetailedhurrylogDao extends BaseDao<Billdetailedhurrylog> {

    List<Billdetailedhurrylog> getDataForCloud(List<String> billdetailedlist);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billdetailedhurrylog> searchPage(Map<String, Object> conditions);

    List<Billdetailedhurrylog> getByBilldetailedid(String billdetailedid);

    List<Billdetailedhurrylog> getBilldetailedhurrylog(List<Billdetailedlist> billdetailedlists);
}
