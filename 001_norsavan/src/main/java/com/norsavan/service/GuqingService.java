/*
 * Declares guqing operations: no-argument void maintenance calls, and updates driven by a
 * gatewayurl, date, ptid, is_onine and ognno. It also declares a SellOffReq setter that returns a
 * map and the deletion of given Guqing rows.
 */
package com.norsavan.service;

import com.norsavan.bean.SellOffReq;
import com.norsavan.model.Guqing;
import java.util.List;
import java.util.Map;

public interface GuqingService {

    void kdsSellOff();

    List<Guqing> updateGuqingDishesStatus(String gatewayurl, String guqingdate, int ptid, int is_onine, String ognno);

    void guqingDishesSetting(String gatewayurl, String dishesno, int is_onine, String ognno, Guqing guqing);

    /**
     * deleteFordelDishes is the only call here that returns an int.
     */
    int deleteFordelDishes();

    void sellOffControl();

    Map<String, Object> setSellOfnew(SellOffReq selloffReq, String gatewayurl);

    void deleteByGuqingId(List<Guqing> guqings);
}
