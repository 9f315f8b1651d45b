package com.norsavan.inte.kds_pz.service;

import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.SellOffReq;
import com.norsavan.bean.weixin.resp.WxOrderWaitStatusResp;
import com.norsavan.inte.kds_pz.bean.KdsBilldetailed;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.List;
import java.util.Map;

/**
 * Client of the cloud KDS (云餐·kds, parametersetting kdstype 1): order events go out to it,
 * sell-off requests and rowing (划菜) records come back from it.
 */
public interface IKdsService {

    void orderDish(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, OrderDishesReq orderDishesReq, Organizations organizations);

    /**
     * Returns null when the KDS gives no status for the order.
     */
    WxOrderWaitStatusResp orderWaitStatus(Integer ognid, String outorderid);

    void orderDish(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, OrderDishesReq orderDishesReq);

    /**
     * @param type 2 起菜，3 催菜
     */
    void dishUp_Hurry(Table table, List<Billdetailedlist> pzKds_list, Integer type);

    List<SellOffReq> sellOffGet(Integer ognid);

    Boolean sellOffClear(List<String> kdsGuqingIds, Integer ognid);

    /**
     * Runs until the thread is interrupted, resending the messages the KDS has not yet taken.
     *
     * @param times rounds already run (0 at start)
     */
    void kdsMessgeTask(Integer ognid, Integer times);

    /**
     * Runs until the thread is interrupted, collecting the store's rowing records from the KDS.
     */
    void rowingGet(Integer ognid);

    void baseDataSync(List<Userinfo> userinfos, List<Printerdevice> printerdevices, Organizations organizations);

    void backDish(Table table, Billlist billlist, List<Billdetailedlist> backitems_kds);

    /**
     * Rowing records collected so far and not yet deleted.
     */
    List<KdsBilldetailed> rowingGet();

    /**
     * @param processList fdcdetailedno of the processed rowing records
     */
    void deleteRowingData(List<String> processList);

    void transferDishes(Integer blid, List<Billdetailedlist> billdetailedlists_print, Billlist sourceBilllist, Billlist targetBilllist, Table targetTable);

    void changeTable(Billlist billlist, Table table, Table changeTable);

    void mergeTable(Map<String, Integer> pzkds_map, Billlist billlist, Table table);
}
