package com.norsavan.dao;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import java.util.List;
import java.util.Map;

public interface BilldetailedtmpDao extends BaseDao<Billdetailedtmp> {

    void insertForFreeDishes(Integer billdetailedid, String billdetailedid1);

    List<Billdetailedtmp> getDataForCloud(List<String> billdetailedlist);

    String getNewBilldetailedTmp(String changenameId, String billdetailedid);

    void batchInsert(List<Billdetailedtmp> insertBilldetailedTmpList);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Billdetailedtmp> searchPage(Map<String, Object> conditions);

    List<Billdetailedtmp> getByDishesid(Integer dishesid);

    void insertForCopy(List<Billdetailedtmp> billdetailedtmps);

    List<Billdetailedtmp> getBilldetailedtmp(List<Billdetailedlist> billdetailedlists);
}
