/*
 * Declares Weix order handling. It computes and places orders from posted JSON with an int type,
 * runs simulated payment, dish ordering and order locking from WeixPlatformPull beans, and applies
 * table change, merge and unlock. It also declares cloud status checks, reversal, notice and
 * invoice sends, and a generic HTTPS post. Most calls are keyed by an outorderid or a table
 * number.
 */
package com.norsavan.service;

import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixPlatformPull;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import java.util.List;
import java.util.Map;

public interface WeixOrderService {

    void uploadAfterPaymentBill(String jsonStr);

    Map<String, Object> checkOutTableAgain(String tableno);

    WeixOrderInfo conculateWeixOrder(String postJson, int type);

    Map<String, Object> weixOrder(String postJson, int type);

    Map<String, Object> simulationPay(WeixPlatformPull weixPlateformPull, int type);

    /**
     * Unlike simulationPay, this takes no type and returns the WeixOrderInfo itself rather than a
     * result map.
     */
    WeixOrderInfo simulationPayForSmall(WeixPlatformPull weixPlateformPull);

    Map<String, Object> orderDish(WeixPlatformPull weixPlatformPull);

    void updateWeixOrder(String outorderid, String tableno, String openid, int type);

    WeixOrderInfo getWeixOrderInfo(Organizations organizations, Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists);

    void changeTable(String outOrderid, String changetableno);

    void mergeTable(String outOrderid, String fromTableno, String toTableno, int tableid);

    void tableUnlockToCloud(Billlist billlist);

    String checkSayCloud(int type, int status, String outOrderid, double receivedprice, String billno);

    void lockOrder(WeixPlatformPull weixPlateformPull, int type);

    void wxOrderNoticeSend();

    String weixOrderReverse(Map<String, String> map);

    void wxOrderInvoiceSend(String outorderid, String invoiceUrl, int invoiceFlag, String failReason);

    String httpsPost(Map<String, String> reqMap, String jsonStr, String type);

    /**
     * Counterpart of conculateWeixOrder for the small variant; both take posted JSON and an int
     * type and return a WeixOrderInfo.
     */
    WeixOrderInfo conculateWeixOrderForSmall(String postJson, int type);
}
