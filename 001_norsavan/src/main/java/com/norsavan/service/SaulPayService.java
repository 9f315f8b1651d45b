/*
 * Declares operations driven by JSON strings and order beans. It uploads and deletes orders,
 * checks a bill against a WeixOrderInfo with a source code, fetches an invoice result by
 * outorderid, and builds a BestMarket from a table, a bill and its detail lines.
 */
package com.norsavan.service;

import com.norsavan.bean.weixin.BestMarket;
import com.norsavan.bean.weixin.SaulPayPull;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.resp.WxInvoiceResp;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import java.util.List;
import java.util.Map;

public interface SaulPayService {

    void uploadOrder(String jsonStr);

    void deleteOrder(String billid, String type);

    Map<String, Object> checkBill(String checkJson, WeixOrderInfo order_info, int source);

    WxInvoiceResp wxOrderInvoice(String outorderid);

    BestMarket getBestMarket(int platetype, SaulPayPull saulPayPull, Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists);
}
