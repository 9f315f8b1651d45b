/*
 * Declares operations on bill dish lines. Request-driven calls for open, free, weighing, discount
 * and generic handling answer with result maps. The other members look up existing dishes by table
 * number and ptid, insert a line, split practices and check packing.
 */
package com.norsavan.service;

import com.norsavan.bean.DiscountDishesReq;
import com.norsavan.bean.FreeDishesReq;
import com.norsavan.bean.HandleDishQO;
import com.norsavan.bean.OpenDishesReq;
import com.norsavan.bean.WeighingDishesReq;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Menudishesprice;
import java.util.List;
import java.util.Map;

public interface BilldetailedlistService {

    List<Menudishesprice> getExistDishes(String tableno, int ptid);

    Map<String, Object> openDishes(OpenDishesReq openDishesReq);

    Map<String, Object> freeDishes(FreeDishesReq freeDishesReq, boolean flag);

    Map<String, Object> weighingDishes(WeighingDishesReq weighingDishesReq);

    Map<String, Object> discountDishes(DiscountDishesReq discountDishesReq);

    Map<String, Object> handle(HandleDishQO handleDishQO);

    int insert(Billdetailedlist billdetailedlist);

    /**
     * Takes two ids, billdetailedid then newBilldetailedid; swapping them compiles, so keep this
     * order.
     */
    List<BilldetailedPractice> splitPractice(int billdetailedid, int newBilldetailedid);

    void getPacking(Billdetailedlist billdetailedlist);

    /**
     * Both Billlist parameters share a type, so passing the target for the source compiles; keep
     * the source-then-target order.
     */
    void validatePacking(Billlist sourceBilllist, Billlist targetBilllist, Billdetailedlist billdetailedlist);

    /**
     * Overloads getExistDishes with a leading int dningtype; the other form takes only tableno and
     * ptid.
     */
    List<Menudishesprice> getExistDishes(int dningtype, String tableno, int ptid);
}
