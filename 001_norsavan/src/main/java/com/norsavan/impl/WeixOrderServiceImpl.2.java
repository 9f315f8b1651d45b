package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.weixin.BestMarket;
import com.norsavan.bean.weixin.SaulPayPull;
import com.norsavan.bean.weixin.WeixOrder;
import com.norsavan.bean.weixin.WeixOrderDishes;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixOrderMemo;
import com.norsavan.bean.weixin.WeixOrderPackage;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.TableDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.MandatoryItem;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.PackDefault;
import com.norsavan.model.PackOptional;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilldetailedlistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.WeixOrderService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONObject;
import org.apache.commons.collections.map.HashedMap;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeixOrderServiceImpl implements WeixOrderService {
    private static final Logger log = Logger.getLogger("weix");
    
    @Autowired
    private SaulPayService saulPayService;

    @Autowired
    private BilldetailedlistService billdetailedlistService;
    
    @Autowired
    private BillPriceService billPriceService;
    
    @Autowired
    private TableDao tableDao;

    @Autowired
    private OrderDishesService orderDishesService;
    
    @Autowired
    private CacheService cacheService;

    /*
        计算微信订单
    */
    @Override
    public WeixOrderInfo conculateWeixOrder(String postJson, int type) {
        try{
            WeixOrder weixOrder = JSON.parseObject(postJson, WeixOrder.class);
            //点菜结算
            //将微信订单转换成账单信息，然后进行计算价格。
            //调用微信结账接口往云端补单。

            //1.转换成账单
            WeixOrderMemo weixOrderMemo = weixOrder.getOrder_info().getOrdermemo();
            // The bill is built from the order info with an empty memo, and the original memo is
            // put back right after, so the upload below still carries it.
            weixOrder.getOrder_info().setOrdermemo(new WeixOrderMemo());
            Map<String,Object> weixBill = orderDishesService.getBilldetailedListForWeix(getOrderDishesReq(weixOrder.getOrder_info(),
                    weixOrder.getOrder_info().getIdentify(), 2));
            weixOrder.getOrder_info().setOrdermemo(weixOrderMemo);
            List<Billdetailedlist> billdetailedlists = (List<Billdetailedlist>)weixBill.get("billdetailedlists");
            Billlist billlist = (Billlist)weixBill.get("billlist");
            Table table = tableDao.getByTableno(weixOrder.getOrder_info().getTableno());
            //2.【自动使用最优惠活动】
            SaulPayPull saulPayPull = new SaulPayPull();
            saulPayPull.setTable(weixOrder.getOrder_info().getTableno());
            // With no member the balance is 0. Otherwise it is divided by 100 before pricing, e.g.
            // 2550 becomes 25.5.
            saulPayPull.setBalance(weixOrder.getOrder_info().getMember() != null ? ComputeUtil.div(weixOrder.getOrder_info().getMember().getBalance().doubleValue(),100D) : 0D);
            saulPayPull.setGrade(weixOrder.getOrder_info().getMember() == null ? "" : weixOrder.getOrder_info().getMember().getGrade());
            saulPayPull.setCharge_mode(weixOrder.getOrder_info().getCharge_mode());
            BestMarket bestMap = saulPayService.getBestMarket(saulPayPull,table,billlist,billdetailedlists);
            //3.【模拟算价】
            BillPriceBean billPriceBean = new BillPriceBean();
            // Charge mode 3 always prices with no discount (dsid -1), even when a best activity
            // was found.
            if(Objects.equals(weixOrder.getOrder_info().getCharge_mode(),Integer.valueOf(3))) {
                //设置折扣id
                billlist.setDsid(-1);
                billlist.setDstype(0);
                billlist.setMemberpricetype(0);
                log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
                billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null, -1, 0, 0, null, 0,
                        1, saulPayPull.getGrade(), saulPayPull.getBalance(), 0, "", null, 0.0,null);
                log.info("----->微信进行模拟预结完成..");
            }else {
                // A dsId of 0 means no activity applies, so this takes the same undiscounted path
                // as charge mode 3.
                if (bestMap != null && bestMap.getDsId() != 0) {
                    //设置折扣id
                    billlist.setDsid(bestMap.getDsId());
                    billlist.setDstype(bestMap.getDsType());
                    billlist.setMemberpricetype(bestMap.getMemberPriceType());
                    log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
                    billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null, bestMap.getDsId(), 0, bestMap.getDsType(), null, bestMap.getMemberPriceType(),
                            1, saulPayPull.getGrade(), saulPayPull.getBalance(), 0, "", null, 0.0,null);
                    log.info("----->微信进行模拟预结完成..");
                } else {
                    log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
                    billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null, -1, 0, 0, null, 0,
                            1, saulPayPull.getGrade(), saulPayPull.getBalance(), 0, "", null, 0.0,null);
                    log.info("----->微信进行模拟预结完成..");
                }
            }
            // Copies the simulated price result onto the bill before it is uploaded.
            billPriceService.setBillByConculate(billlist,billPriceBean);
            billlist.setOutorderid(weixOrder.getIdentify());
            billlist.setPrintflag(1);
            billlist.setBillno("0");
            //上传至云端
            WeixOrderInfo weixOrderInfo = uploadWeixOrderToCloud(billlist,billdetailedlists,table,type,weixOrder.getOrder_info());
            // A vipcost of 0 falls back to the uploaded cost.
            weixOrderInfo.setVipcost(bestMap.getVipcost() == 0D ? weixOrderInfo.getCost().doubleValue() : bestMap.getVipcost());
            weixOrderInfo.setVip_discount(bestMap.getWeixDiscount());
            return weixOrderInfo;
        }catch (JSONException json){
            log.info("先付消息解析失败\r\n订单消息----->" + postJson,json);
            return null;
        }
    }
    
    /**
     * Identifies of prepaid messages already taken on by this instance. Only this class can touch
     * the list and nothing here removes entries, so a repeated identify is dropped for the life of
     * the instance.
     */
    private List<String> beforePayCache = new ArrayList<String>();
	@Transactional
   public void weixOrder_(String postJson,int type) {
		
		JSONObject jsonObject = JSONObject.fromObject(postJson);
		
		log.info("out_order_id----"+jsonObject.get("identify").toString());
		
		// Check and add happen under one lock so two messages with the same identify cannot both
		// pass.
		synchronized (beforePayCache) {
			if (beforePayCache == null || beforePayCache.size() == 0
					|| !beforePayCache.contains(jsonObject.get("identify").toString())) {
				// The identify is recorded before the order is pulled, so a retry after a later
				// failure is still rejected.
				beforePayCache.add(jsonObject.get("identify").toString());
			} else {
				log.info("先付订单["+jsonObject.get("identify").toString()+"]已收到过清台消息，不再处理.防止重单");
				return ;
			}
		}
		
		
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("out_order_id",jsonObject.get("identify").toString()));
		String url = "pullOrderWithPay";
		// Only out_order_id comes from the incoming message. The order that is actually processed
		// is the one pulled back here.
		postJson = httpPost(formparams, null, url);
		weixOrder(postJson,type) ;
	}

    @Override
    public void weixOrder(String postJson,int type) {
        String tableno = "";
        String identify = "";
        boolean flag = true;
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // Type 999 writes no message log and sends none of the orderError or completOrder
        // callbacks.
        if(type != 999) {
            log.info("先付订单消息------>" + postJson);
        }
        String url = "";
        try{
            Parametersetting parametersetting = cacheService.getParameterSetting();
            WeixOrder weixOrder = JSON.parseObject(postJson, WeixOrder.class);
            // Later steps reuse this list, so it is cleared before the completion and error
            // notices are built.
            formparams.add(new BasicNameValuePair("out_order_id",weixOrder.getIdentify()));
            identify = weixOrder.getIdentify();
            tableno = weixOrder.getOrder_info().getTableno();
            //点菜
            OrderDishesReq orderDishesReq = getOrderDishesReq(weixOrder.getOrder_info(),
                    weixOrder.getOrder_info().getIdentify(), 2);
            Map<String,Object> map = new HashedMap();
            map = orderDishesService.orderDishes(orderDishesReq);
            log.info("微信先付下单结果--->" + map);
            if(!Objects.equals(map.get("code"),"0")) {
                formparams.add(new BasicNameValuePair("out_order_id",weixOrder.getIdentify()));
                formparams.add(new BasicNameValuePair("message","下单出现异常，请联系管理员"));
                url = "orderError";
                if(type != 999) {
                    httpPost(formparams, null, url);
                    throw new RuntimeException("先付点菜失败-----" + map.get("msg").toString());
                }
            }
            // With choosepayment 1 the table number returned by ordering replaces the requested
            // one for checkout and completion. The result must then contain "tableno".
            if(parametersetting.getChoosepayment() == 1) {
                //使用下单结果中的台位号
                tableno = map.get("tableno").toString();
                weixOrder.getOrder_info().setTableno(tableno);
                weixOrder.getPay_info().setTable(tableno);
            }
            //结账
            try {
                map = saulPayService.checkBill(JSON.toJSONString(weixOrder.getPay_info()),weixOrder.getOrder_info(),2);
                if (!Objects.equals(map.get("code"), "0")) {
                    throw new RuntimeException("结账失败-----" + map.get("msg").toString());
                }
            }catch (Exception e) {
                log.info("先付结账失败");
                throw new RuntimeException("先付结账失败-----");
            }
            //完成
            if(type != 999) {
                formparams.clear();
                formparams.add(new BasicNameValuePair("out_order_id", weixOrder.getIdentify()));
                formparams.add(new BasicNameValuePair("oid", weixOrder.getIdentify()));
                formparams.add(new BasicNameValuePair("meal_number", tableno));
                // The order mode is read from a static field of the websocket service at send
                // time.
                formparams.add(new BasicNameValuePair("ordermode",String.valueOf(OrderPlatformWebSocketServiceImpl.orderMode)));
                url = "completOrder";
                httpPost(formparams, null, url);
            }
        }catch (Exception e) {
            if(type != 999) {
                formparams.clear();
                formparams.add(new BasicNameValuePair("out_order_id", identify));
                formparams.add(new BasicNameValuePair("message", "下单出现异常，请联系管理员"));
                url = "orderError";
                httpPost(formparams, null, url);
            }
            log.info(e.getMessage(),e);
            // Always rethrows as a RuntimeException, so Spring by default rolls back a surrounding
            // transaction. HTTP notices already sent are not undone.
            throw new RuntimeException("先付清台失败-----");
        }
        // Reached only when ordering and checkout both succeed.
        log.info("微信点菜结账结束------" + formparams);
    }

    /*
        获取餐饮数据
     */
    private OrderDishesReq getOrderDishesReq (WeixOrderInfo weixOrderInfo, String messageId, int source) {
        OrderDishesReq orderDishesReq = new OrderDishesReq();
        orderDishesReq.setTableNo(weixOrderInfo.getTableno());
        orderDishesReq.setInfokey(messageId);
        // People must be a numeric string, or parseInt throws.
        orderDishesReq.setMember(Integer.parseInt(weixOrderInfo.getPeople()));
        // The device number is the member mobile if it is non-empty, otherwise the openid. With no
        // member it is "".
        if(weixOrderInfo.getMember() != null)
            orderDishesReq.setDeviceno(weixOrderInfo.getMember().getMobile() != null && !"".equals(weixOrderInfo.getMember().getMobile()) ? weixOrderInfo.getMember().getMobile() : weixOrderInfo.getMember().getOpenid());
        else
            orderDishesReq.setDeviceno("");
        orderDishesReq.setComputerip("dcb");
        orderDishesReq.setGuqingFlag(1);
        orderDishesReq.setSource(source);
        orderDishesReq.setOutOrderid(weixOrderInfo.getIdentify());
        orderDishesReq.setOpenid(weixOrderInfo.getMember() == null ? "" : weixOrderInfo.getMember().getOpenid());
        orderDishesReq.setUsingtype(1);
        orderDishesReq.setDevicetype(5);
        orderDishesReq.setOrdertype(4);
        List<DishesListBean> dishesListBeans = new ArrayList<>();
        //查询台位
        Table table = tableDao.getByTableno(weixOrderInfo.getTableno());
            // Price period used to look up the dishes on sale.
            int ptid = billPriceService.getPtidNow(true);
            //查询在售的菜品缓存
            List<Menudishesprice> menudishesprices = billdetailedlistService.getExistDishes(orderDishesReq.getTableNo(),ptid);
            // With nothing on sale, the request is returned without a dishes list.
            if(menudishesprices == null || menudishesprices.size() == 0) {
                log.info("------------微信点菜当前没有在售菜谱");
                return orderDishesReq;
            }
            // These scratch objects and maps are shared by every item below, so lookups made for
            // one dish stay visible to later ones.
            Dishespractice dishespractice = new Dishespractice();
            Menudishescost menudishescost = new Menudishescost();
            Map<String, Object> practiceMap = new HashedMap();
            Map<String,Object> costMap = new HashedMap();
            Map<Integer,Integer> cdidMap = new HashedMap();
            //查询正餐
            if (weixOrderInfo.getNormalitems() != null && weixOrderInfo.getNormalitems().size() != 0) {
                DishesListBean dishesListBean = null;
                // The last argument to getDishesListBean tells it which argument holds the item: 1
                // normal dish, 2 package, 3 main dish, 4 mandatory item, 5 optional item.
                for (WeixOrderDishes weixOrderDishes : weixOrderInfo.getNormalitems()) {
                    // Null entries are skipped, and a null result is not added.
                    if (weixOrderDishes == null)
                        continue;
                    dishesListBean = getDishesListBean(weixOrderDishes, null, null,
                            null, null,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,1);
                    if(dishesListBean != null)
                        dishesListBeans.add(dishesListBean);
                }
            }
            //查询套餐
            if (weixOrderInfo.getSetmeal() != null && !weixOrderInfo.getSetmeal().isEmpty() && weixOrderInfo.getSetmeal().size() != 0) {
                DishesListBean dishesListBean = null;
                DishesListBean dishesListBean_main = null;
                DishesListBean dishesListBean_mandatory = null;
                DishesListBean dishesListBean_option = null;
                for (WeixOrderPackage weixOrderPackage : weixOrderInfo.getSetmeal()) {
                    if (weixOrderPackage == null)
                        continue;
                    dishesListBean = getDishesListBean(null, weixOrderPackage, null
                            , null, null,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,2);
                    if(dishesListBean != null)
                        dishesListBeans.add(dishesListBean);
                    // Each component's quantity is scaled by the package count.
                    if (weixOrderPackage.getMaindish() != null && weixOrderPackage.getMaindish().size() != 0) {
                        for (PackDefault packDefault : weixOrderPackage.getMaindish()) {
                            // Component quantity is the package count times its own number, e.g. 2
                            // packages with number 3 gives 6. A null number takes the package
                            // count. The value is written back into the order object, so building
                            // twice from the same order info would multiply it again.
                            packDefault.setNumber(packDefault.getNumber() == null ? weixOrderPackage.getNumber().doubleValue() : ComputeUtil.mul(weixOrderPackage.getNumber().doubleValue(),packDefault.getNumber().doubleValue()));
                            dishesListBean_main = getDishesListBean(null, weixOrderPackage, packDefault
                                    , null, null,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,3);
                            if(dishesListBean_main != null)
                                dishesListBeans.add(dishesListBean_main);
                        }
                    }
                    if (weixOrderPackage.getMandatory() != null && weixOrderPackage.getMandatory().size() != 0) {
                        for (MandatoryItem mandatoryItem : weixOrderPackage.getMandatory()) {
                            mandatoryItem.setNumber(mandatoryItem.getNumber() == null ? weixOrderPackage.getNumber().doubleValue() : ComputeUtil.mul(weixOrderPackage.getNumber().doubleValue(),mandatoryItem.getNumber().doubleValue()));
                            dishesListBean_mandatory = getDishesListBean(null, weixOrderPackage, null
                                    , mandatoryItem, null,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,4);
                            if(dishesListBean_mandatory != null)
                                dishesListBeans.add(dishesListBean_mandatory);
                        }
                    }
                    if (weixOrderPackage.getOptional() != null && weixOrderPackage.getOptional().size() != 0) {
                        for (PackOptional packOptional : weixOrderPackage.getOptional()) {
                            packOptional.setNumber(packOptional.getNumber() == null ? weixOrderPackage.getNumber().doubleValue() : ComputeUtil.mul(weixOrderPackage.getNumber().doubleValue(),packOptional.getNumber().doubleValue()));
                            dishesListBean_option = getDishesListBean(null, weixOrderPackage, null
                                    , null, packOptional,weixOrderInfo,dishespractice,cdidMap,table,menudishescost,practiceMap,costMap,menudishesprices,5);
                            if(dishesListBean_option != null)
                                dishesListBeans.add(dishesListBean_option);
                        }
                    }
                }
            }
            orderDishesReq.setDishesList(dishesListBeans);
        return orderDishesReq;
    }

}
