package com.norsavan.dao;

import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedlist;
import java.util.List;

public interface BilldetailedPracticeDao extends BaseDao<BilldetailedPractice> {

    List<BilldetailedPractice> getDataForCloud(List<String> billdetailedlist);

    void insert(List<BilldetailedPractice> billdetailedpracticeList);

    String getNewPracticeByBilldetailedid(String billdetailedid, String changenameId);

    List<BilldetailedPractice> getByBilldetailedlistid(List<Billdetailedlist> billdetailedlists);

    List<OrderPracticeReq> getBean(String billdetailedid);

    void copyItemPractice(String billdetailedid, String changenameId);
}
