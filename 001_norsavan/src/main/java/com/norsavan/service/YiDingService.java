/*
 * Declares YiDing order handling. It fetches orders for an organization, ptid and pay date,
 * confirms and cancels orders, syncs a resv_order, and updates a table by number. It also declares
 * control hooks called with bill and table data when dishes are ordered, at pre-checkout, when a
 * table is cleaned and when tables are merged.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import java.util.List;
import java.util.Map;

public interface YiDingService {

    Map<String, Object> getYiDingOrdersS(Organizations org, int ptid, String paydate);

    Map<String, Object> confrimOrders(String resv_order, int status);

    Map<String, Object> cancleOrdersS(Map<String, Object> reqMap);

    void updateYiDingTable(String tableno);

    void operationType(Map<String, Object> reqMap);

    void YdControlForOrderDishes(Billlist billlist, Table table);

    void YdControlForPrecheckout(Billlist billlist, List<Billdetailedlist> billdetailedlists, int type, Table table);

    void syncResvOrder(String resv_order);

    void YdControlForcleanTable(Table table);

    /**
     * Takes the same request map as operationType above.
     */
    void meituanoperationType(Map<String, Object> reqMap);

    void mergeTableControl(String billid, Billlist billlist);

    void YdControlFormergeTable(List<Table> mergeTableList, Billlist billlist, Table table);
}
