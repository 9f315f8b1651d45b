package com.norsavan.dao;

import com.norsavan.bean.BillBackDetail_WXBean;
import com.norsavan.bean.Billdetailedlist_WX;
import com.norsavan.model.Billlist_WX;
import java.util.List;

public interface Billbackdetailedlist_WXDao {

    void updateBillList(String arg0, String billid);

    void updateBillListForNo(String arg0, String billid);

    Integer insert(Billdetailedlist_WX bean);

    Integer getBillId(Integer tableNo);

    Billdetailedlist_WX findByBillID(Integer billId, Integer caiPinId);

    Integer updateBillListTuiCai(String arg0, Integer billId);

    Integer updateBillListForNoTuiCai(String arg0, Integer billId);

    Integer insertBillBackDetail(BillBackDetail_WXBean bbBean);

    List<Billdetailedlist_WX> findActiveCaiPin(Integer billId);

    List<Billdetailedlist_WX> findPassCaiPin(Integer billId);

    Billlist_WX get(Integer billId);

    Integer updateFuWuFei(Billlist_WX bBean);
}
