/*
 * Declares dish ordering from an OrderDishesReq, a bill detail query for the same request type,
 * and two void helpers that work on practice and bill detail lists supplied by the caller.
 */
package com.norsavan.service;

import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.OrderPracticeReq;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public interface OrderDishesService {

    Map<String, Object> orderDishes(OrderDishesReq orderDishesReq);

    Map<String, Object> getBilldetailedListForWeix(OrderDishesReq orderDishesReq);

    /**
     * setItemPractice is void and receives both the request-side OrderPracticeReq list and a
     * BilldetailedPractice list for one billdetailedid.
     */
    void setItemPractice(int billdetailedid, List<OrderPracticeReq> orderPracticeReqs, List<BilldetailedPractice> billdetailedPractices);

    /**
     * Being void, createBilldetailedlist returns nothing; callers pass in the lists, the HashSet,
     * the bill, the table and the request objects it works on.
     */
    void createBilldetailedlist(String arg0, String arg1, HashSet<String> packList, List<Billdetailedlist> billdetailedlistList, List<BilldetailedPractice> billdetailedPracticeList, List<BilldetailedTopping> billdetailedToppingList, Billlist billlist, Table table, OrderDishesReq orderDishesReq, Organizations organizations, Date orderTime, String dayover, int ptid, Userinfo ordermember, Userinfo deskclerk, String orderBatch);
}
