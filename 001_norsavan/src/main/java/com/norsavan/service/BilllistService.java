/*
 * Declares table and bill operations over Billlist, Table and Bill objects. Open, change and
 * cancel calls are request-driven and answer with result maps. The rest are invoice calls,
 * Billlist lookups by a request map or a bill number, and void calls.
 */
package com.norsavan.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.CancleTableReq;
import com.norsavan.bean.ChangeTableReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.model.Table;
import java.util.List;
import java.util.Map;

public interface BilllistService {

    int getJoinTableGroupno();

    Map<String, Object> openTable(OpenTableReq openTableReq, Mealmarkdishes mealmarkdishes, int isadd);

    void billCostControl(Billlist billlist, Table table);

    /**
     * JsonProcessingException is checked, so callers must catch or declare it.
     */
    Map<String, Object> changeTable(ChangeTableReq changeTableReq) throws JsonProcessingException;

    /**
     * webUrl and gatewayUrl are adjacent Strings, so swapping them compiles; keep this order.
     */
    Map<String, Object> cancleTable(CancleTableReq cancleTableReq, String webUrl, String gatewayUrl);

    List<Billdetailedlist> splitBillDetailedList(List<Billdetailedlist> billdetailedlists, int type);

    Map<String, Object> billInvoice(Bill bill, String gatewayUrl);

    Billlist getByTableId(Map<String, Object> reqMap);

    String getOmpBillNum(String billno, String omporderuuid);

    /**
     * Overloads billInvoice with a Billpay list and two ints, arg2 and arg4, around the Bill and
     * gatewayUrl.
     */
    Map<String, Object> billInvoice(List<Billpay> billpayLists, Bill bill, int arg2, String gatewayUrl, int arg4);

    void updateTableToYD(Billlist billlist, Table table);

    Billlist getBillListByBillNo(String billNo);

    /**
     * vendorOrderPushActionId is a boxed Long, so null can be passed; billid here is a String, not
     * an int.
     */
    void saveMeituanAllinPayId(String billid, Long vendorOrderPushActionId, String qrcode);
}
