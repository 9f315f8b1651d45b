/*
 * Simulates a cashier cycle in an endless loop. Each cycle opens table 128 through BilllistService
 * from a fixed JSON request. It then builds an order request and a checkout request from fixed
 * JSON and converts their nested lists into beans. Only the table opening is sent to a service;
 * the other two steps only build objects and log. A cycle waits about five seconds in total, and
 * any exception is logged before the loop continues.
 */
package com.norsavan.impl;

import com.alibaba.druid.support.json.JSONUtils;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.Utils;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.BilllistService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockSceneTest implements Runnable {
    Logger log = LoggerFactory.getLogger(MockSceneTest.class);
    private BilllistService billlistService;
    private BilldetailedlistService billdetailedlistService;

    /**
     * Both services are passed in by the code that creates the runnable, since the class is not a
     * Spring bean itself.
     */
    public MockSceneTest(BilllistService billlistService,BilldetailedlistService billdetailedlistService) {
        this.billlistService = billlistService;
        this.billdetailedlistService = billdetailedlistService;
    }

    @Override
    public void run() {
        // These variables are reused across iterations. "map" keeps the last openTable result for
        // every later log line in the same cycle.
        Map<String, Object> map = new HashMap<>();
        OpenTableReq openTableReq = new OpenTableReq();
        OrderDishesReq orderDishesReq = new OrderDishesReq();
        CheckOutReq checkOutReq = new CheckOutReq() ;

        // The loop has no exit. InterruptedException is caught by the generic handler below, so
        // interrupting the thread does not end it.
        while(true){
            try {
                Thread.sleep(1000);


                String x="{\"epno\":\"103\",\"member\":2,\"tableno\":\"128\",\"tables\":1,\"userepno\":\"103\",\"message\":\"\",\"ptid\":0,\"packing\":0.0,\"memberno\":\"\"}";
                Map<String,Object> reqMap = (Map<String,Object>)JSONUtils.parse(x);
                openTableReq = (OpenTableReq) Utils.mapToObject(reqMap, OpenTableReq.class);
                // Passing null and 0 selects a plain table opening without meal-mark dish data,
                // unlike the flag-1 call in MealMarkServiceImpl.
                map = this.billlistService.openTable(openTableReq, null, 0);
                log.info("开台--->"+map);


                //点菜
                x = "{\"tableNo\":\"128\",\"infokey\":\"pos\",\"ptid\":\"0\",\"computerip\":\"10.0.2.15\",\"orderid\":null,\"dishesList\":[{\"dishesNo\":\"20002\",\"dnId\":41,\"price\":12.0,\"pricea\":12.0,\"memberprice\":0.0,\"packdetailprice\":0.0,\"count\":1.0,\"isNoWeighing\":0,\"czCount\":0.0,\"detailStatus\":0,\"remark\":\"\",\"useEpNo\":\"107\",\"epNo\":\"103\",\"serviceFlag\":0,\"changnameFlag\":0,\"changDishesName\":\"\",\"lowestFlag\":0,\"packageFlag\":0,\"packageZfFlag\":0,\"rpjiajiaAmount\":0.0,\"orderPrice\":0.0,\"deliveryPrice\":0.0,\"takeawayPrice\":0.0,\"chefPrice\":0.0,\"chefEpId\":-1,\"practiceId\":0,\"practiceAmount\":0.0,\"rcId\":10,\"cdId\":-1,\"changpriceflag\":0,\"lengthtime\":0,\"ratedcost\":0.0,\"isnotakeaway\":0,\"packing\":0.0,\"practicetype\":0,\"packageitemid\":0,\"menuid\":10,\"rpdid\":0,\"packagedetailedid\":0}]}";
                reqMap = (Map<String,Object>)JSONUtils.parse(x);
                // The mapped request's dishesList still holds raw maps from the JSON, which the
                // loop below replaces with real beans.
                orderDishesReq = (OrderDishesReq) Utils.mapToObject(reqMap, orderDishesReq.getClass());

                List<DishesListBean> sBeans1 = new ArrayList<>();
                for (int i = 0; i<orderDishesReq.getDishesList().size();i++){
                    DishesListBean dishesListBean = new DishesListBean();
                    // Each element is cast to a Map and mapped to a DishesListBean. The cast fails
                    // if an element is already some other type.
                    dishesListBean =(DishesListBean) Utils.mapToObject ((Map<String, Object>) orderDishesReq.getDishesList().get(i),dishesListBean.getClass());
                    sBeans1.add(dishesListBean);
                }
                orderDishesReq.setDishesList(sBeans1);
                // Logs the openTable result again, not the order, because no order call is made.
                log.info("点菜--->"+map);

                // With the one-second wait at the top, each cycle pauses about five seconds plus
                // the service call time.
                Thread.sleep(4000);

                //结账
                x = "{\"tableno\":\"128\",\"amount\":12.0,\"paymentlist\":[{\"pmid\":3,\"price\":12.0,\"pmtype\":1,\"memberno\":null,\"membername\":null,\"membergrade\":null,\"serialno\":null,\"cashierid\":0,\"changeamount\":0.0,\"storedpay\":0,\"storedsalepay\":0,\"freepay\":0}],\"dsid\":0,\"invoice\":0.0,\"epno\":\"103\",\"computerip\":\"10.0.2.15\",\"memberno\":\"\",\"membername\":null,\"membergrade\":null,\"serialno\":null,\"freeremark\":\"\",\"ptid\":0,\"discountreason\":\"\",\"memberlist\":null,\"remarks\":\"\"}";
                reqMap = (Map<String,Object>)JSONUtils.parse(x);
                checkOutReq = (CheckOutReq) Utils.mapToObject(reqMap, checkOutReq.getClass());
                List<PaymentListReq> sBeans = new ArrayList<>();
                for (int i = 0; i<checkOutReq.getPaymentlist().size();i++){
                    PaymentListReq paymentListReq = new PaymentListReq();
                    // Same map-to-bean conversion as for dishes, applied to the payment entries.
                    paymentListReq =(PaymentListReq) Utils.mapToObject ((Map<String, Object>) checkOutReq.getPaymentlist().get(i),paymentListReq.getClass());
                    sBeans.add(paymentListReq);
                }
                checkOutReq.setPaymentlist(sBeans);
                // Again logs the stored openTable result; the checkout request is built but never
                // submitted.
                log.info("结账--->"+map);

            } catch (Exception e) {
                // Catching every exception here keeps the loop running after any failure within
                // one cycle.
                log.info("异常！！");
                log.info(e.getMessage(), e);
            }
        }
    }
}
