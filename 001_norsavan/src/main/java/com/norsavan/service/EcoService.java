/*
 * Declares the Eco contract: reading EcoSetting, taking in and pulling takeout orders, handling
 * full and partial returns, and sending POS events. These events include new and appended orders,
 * table changes and merges, dish returns, checkout, locking, reversal, refunds and free dishes.
 * Most POS-side calls take the bill in its Billlist and Billdetailedlist form together with a
 * Table. Several methods declare throws Exception, so their callers must catch or rethrow a
 * checked exception.
 */
package com.norsavan.service;

import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.TakeOutFoodReq;
import com.norsavan.bean.eco.AppendOrderResp;
import com.norsavan.bean.eco.NewOrderResp;
import com.norsavan.bean.eco.PosBackDishesBeanReq;
import com.norsavan.bean.eco.PosBillReverseReq;
import com.norsavan.bean.eco.PosCheckOutReq;
import com.norsavan.bean.eco.ResultResp;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Bill;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.EcoSetting;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.model.Takeoutfoodbillnotice;
import java.util.List;
import java.util.Map;

public interface EcoService {

    EcoSetting getEcoSetting();

    /**
     * takeawayOrders accepts a fastjson JSONObject and returns a list of strings, while
     * getBackOrders produces the same kind of list from a raw string.
     */
    List<String> takeawayOrders(JSONObject jsonObject);

    void pullWaimaiOrder();

    Backtakeoutfoodbill getOneEcoPartOrder();

    void getPartOrder(String data);

    List<String> getBackOrders(String data);

    void changeTakeoutfoodbill(Takeoutfoodbill takeoutfoodbill, Takeoutfoodbill changeTakeoutfoodbill);

    void save2Billdetailed(Bill bill, List<Takeoutfoodbilldetailed> newItems);

    Map<String, Object> backEcoOrder(Map<String, Object> reqMap) throws Exception;

    /**
     * backEcoOrderS takes a Takeoutfoodbillnotice plus two int switches, atype and isautoback, and
     * may throw a checked Exception.
     */
    Map<String, Object> backEcoOrderS(Takeoutfoodbillnotice backOrder, int atype, int isautoback) throws Exception;

    void backOrderSplit(Map<String, Object> resultMap, Organizations organizations, String msg, Takeoutfoodbill takeoutfoodbill) throws Exception;

    Map<String, Object> backEcoPartOrder(TakeOutFoodReq takeOutFoodReq) throws Exception;

    Map<String, Object> receiveEcoOrderF(Map<String, Object> paramsMap) throws Exception;

    /**
     * handleEcoOrder and handleEcoOrderF have identical parameter lists. Here guqingflag is a
     * boxed Integer and may be passed as null, while the other flags are primitive ints.
     */
    Map<String, Object> handleEcoOrder(int pushdelivery, int isforce, Takeoutfoodbill takeoutfoodbill, int isautoreceive, Integer guqingflag) throws Exception;

    Map<String, Object> handleEcoOrderF(int pushdelivery, int isforce, Takeoutfoodbill takeoutfoodbill, int isautoreceive, Integer guqingflag) throws Exception;

    Map<String, Object> agreeAndCancelOrder(String outorderid, String orderid, int atype);

    void changeTable(Integer tid, Integer sourceTid);

    void mergeTable(Table table, List<Table> mergeTalbes, Billlist billlist, List<Billlist> backBilllists, List<Billdetailedlist> billdetailedlists);

    /**
     * syncNewOrder and syncAppendOrder return typed ResultResp wrappers for NewOrderResp and
     * AppendOrderResp, unlike the map results used elsewhere. Only syncNewOrder takes the extra
     * int flag.
     */
    ResultResp<NewOrderResp> syncNewOrder(Billlist bill, List<Billdetailedlist> billdetaileds, Table table, int flag);

    void shopConfirm(String eventName, OrderDishesReq dishesReq, Billlist billlist, List<Billdetailedlist> billdetailedlists);

    void TurnFood(PosBackDishesBeanReq posBackDishesBeanReq, Billlist billlist, List<Billdetailedlist> billdetailedlistLists, List<BilldetailedTopping> billdetailedTopping, Table table);

    ResultResp<AppendOrderResp> syncAppendOrder(Billlist bill, List<Billdetailedlist> billdetaileds, Table table);

    void backDish(PosBackDishesBeanReq dishesReq);

    void checkOut(PosCheckOutReq posCheckOutReq);

    /**
     * lockOrder and lockOrderReq have the same Billlist plus boolean signature, so a call site
     * picks between them only by name.
     */
    void lockOrder(Billlist billlist, boolean lock);

    void billReverse(PosBillReverseReq req);

    void lockOrderReq(Billlist billlist, boolean lock);

    Map<String, Object> getEcoOrderStatus(int searchType, String paramStr);

    /**
     * handleEcoRefund takes the money amount as a long and the cashier id as an int, and may throw
     * a checked Exception.
     */
    Map<String, Object> handleEcoRefund(String refund_no, long money, int cashier_id, TakeOutFoodBillPayInfo takeOutFoodBillPayInfo) throws Exception;

    /**
     * InvalidOrder takes a boxed Long, so a null id can reach the implementation.
     */
    void InvalidOrder(Long oid);

    void billPre(Billlist billlist);

    void dishFree(List<Billdetailedlist> dishFree, int dishFlag, Billlist billlist);
}
