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

public interface IKdsService {

    void orderDish(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, OrderDishesReq orderDishesReq, Organizations organizations);

    WxOrderWaitStatusResp orderWaitStatus(Integer ognid, String outorderid);

    void orderDish(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, OrderDishesReq orderDishesReq);

    void dishUp_Hurry(Table table, List<Billdetailedlist> pzKds_list, Integer arg2);

    List<SellOffReq> sellOffGet(String ognid);

    Boolean sellOffClear(String arg0, String ognid);

    void kdsMessgeTask(Integer ognid, Integer arg1);

    void rowingGet(Integer ognid);

    void baseDataSync(List<Userinfo> userinfos, List<Printerdevice> printerdevices, Organizations organizations);

    void backDish(Table table, Billlist billlist, List<Billdetailedlist> backitems_kds);

    List<KdsBilldetailed> rowingGet();

    void deleteRowingData(List<String> processList);

    void transferDishes(Integer blid, List<Billdetailedlist> billdetailedlists_print, Billlist sourceBilllist, Billlist targetBilllist, Table targetTable);

    void changeTable(Billlist billlist, Table table, Table changeTable);

    void mergeTable(Map<String, Integer> pzkds_map, Billlist billlist, Table table);
}
