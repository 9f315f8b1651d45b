/*
 * Declares payment calls over the bill model. A refund for a Bill and an order push for a Billlist
 * with its Billdetailedlist rows both return BasicResponseModel wrappers. It also declares two
 * cancel overloads that return maps and payAfter, which takes a JSON string.
 */
package com.norsavan.service;

import com.norsavan.bean.meituan.BasicResponseModel;
import com.norsavan.bean.meituan.QrPayOrderPushResponse;
import com.norsavan.bean.meituan.QrPayOrderRefundResponse;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import java.util.List;
import java.util.Map;

public interface MeituanAllinPayService {

    BasicResponseModel<QrPayOrderRefundResponse> refund(Bill bill);

    BasicResponseModel<QrPayOrderPushResponse> meituanUnderOrder(Billlist billList, List<Billdetailedlist> billdetailedlistLists);

    /**
     * This cancel overload takes billid, billNo and a boxed Long id, while the other takes only
     * billNo, so call sites pick one by argument count.
     */
    Map<String, Object> cancel(String billid, String billNo, Long AllinPayId);

    Map<String, Object> cancel(String billNo);

    void payAfter(String jsonStr);
}
