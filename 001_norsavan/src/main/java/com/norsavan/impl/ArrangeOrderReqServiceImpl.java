/*
 * Builds an order request for a table from a list of dish ids, with one item per dish.
 * getOrderDishesReq first fills the request header in doReq. doDishItem then resolves the table's
 * current menu once and, for each id, reads the dish and its menu price rows, copies fields into a
 * DishesListBean and looks up its rated cost through getMenudishescost. Ids with no price row on
 * that menu are left out.
 */
package com.norsavan.impl;

import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MenudishescostDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.service.IArrangeOrderReqService;
import com.norsavan.service.MenuService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 销售下单拼装服务层实现
 */
@Service
public class ArrangeOrderReqServiceImpl implements IArrangeOrderReqService {

    @Autowired
    private DishesDao dishesDao;

    @Autowired
    private MenudishespriceDao menudishespriceDao;

    @Autowired
    private MenuService menuService;

    @Autowired
    private MenudishescostDao menudishescostDao;

    @Override
    public OrderDishesReq getOrderDishesReq(List<Integer> dishesIds,String tableno,int deviceType) {
        OrderDishesReq orderDishesReq = new OrderDishesReq();
        // 封装基础数据
        doReq(orderDishesReq,tableno,deviceType);
        // 封装dishsItem数据
        doDishItem(orderDishesReq, dishesIds,tableno);
        return orderDishesReq;
    }

    /**
     * 封装基础数据
     */
    void doReq(OrderDishesReq orderDishesReq,String tableno,int deviceType) {
        orderDishesReq.setTableNo(tableno);
        orderDishesReq.setInfokey("");
        orderDishesReq.setMember(0);
        // Device type 5 gets a named device number and any other type gets an empty one. The same
        // type value is also used as the order type.
        orderDishesReq.setDeviceno(deviceType == 5 ? "感应餐盘" : "");
        orderDishesReq.setComputerip("dcb");
        orderDishesReq.setGuqingFlag(1);
        orderDishesReq.setSource(0);
        orderDishesReq.setUsingtype(1);
        orderDishesReq.setDevicetype(deviceType);
        orderDishesReq.setOrdertype(deviceType);
    }

    /**
     * 封装dishs数据
     */
    private void doDishItem(OrderDishesReq orderDishesReq, List<Integer> dishesIds,String tableno) {
        List<DishesListBean> dishesList = new ArrayList<>();
        int menuid = menuService.getMenuidNow(tableno);
        // Items follow the order of dishesIds, and a repeated id yields a repeated item, each with
        // count 1.
        dishesIds.forEach(o->{
            Dishes dish = dishesDao.get(o);
            List<Menudishesprice> menudishesprices = menudishespriceDao.getByMenuDishes(o,menuid);
            // This return only leaves the lambda, so an id without a price on the current menu is
            // skipped and the loop goes on.
            if(menudishesprices==null||menudishesprices.isEmpty()){
                return;
            }
            DishesListBean item = new DishesListBean();
            item.setDishesId(o);
            // The dish is used without a null check, so an id that has prices but no dish record
            // throws a NullPointerException out of getOrderDishesReq.
            item.setDishesNo(dish.getDishesno());
            item.setDishesname(dish.getDishesname());
            item.setMenuid(menuid);
            // Only the first price row is used, and its price fills price, pricea and
            // originalprice alike.
            item.setDnId(menudishesprices.get(0).getDnid());
            item.setCount(1.0);
            item.setCzCount(0.0);
            item.setPrice(menudishesprices.get(0).getPrice());//价格
            item.setPricea(menudishesprices.get(0).getPrice());
            item.setOriginalprice(menudishesprices.get(0).getPrice());
            item.setMemberprice(menudishesprices.get(0).getMemberprice());
            item.setSpecialOffer(menudishesprices.get(0).getSpecialOffer());
            item.setOrderPrice(menudishesprices.get(0).getOrdercommission());
            item.setDeliveryPrice(menudishesprices.get(0).getDeliverycommission());
            item.setChefPrice(menudishesprices.get(0).getCookcommission());
            item.setIsnotakeaway(dish.getIsnotakeaway());//是否可外带
            item.setIsNoWeighing(dish.getIsnoweighing());
            item.setDetailStatus(0);
            item.setUseEpNo("-998");
            item.setEpNo("-998");
            item.setUseEpId(-998);
            item.setWaiterEpId(-998);
            item.setServiceFlag(0);
            item.setChangnameFlag(0);
            item.setChangDishesName("");
            item.setLowestFlag(0);
            item.setPackageFlag(0);
            item.setPackageZfFlag(0);
            item.setRpjiajiaAmount(0.0);
            item.setPracticeId(0);
            item.setPracticename("");
            item.setPracticetype(0);
            item.setPracticeAmount(0.0);
            item.setRcId(dish.getRcid());
            item.setRpdid(0);
            item.setChangpriceflag(0);
            item.setLengthtime(dish.getLengthtime());
            // This must run after setDishesId and setDnId, because the cost query is keyed by
            // those two values.
            Menudishescost menudishescost=getMenudishescost(item);
            // A missing cost row or a null rated cost gives 0.
            item.setRatedcost((menudishescost==null||menudishescost.getRatedcost()==null)?0:menudishescost.getRatedcost().doubleValue());
            // These overwrite the takeaway flag and special offer copied above, so both always end
            // as 0.
            item.setIsnotakeaway(0);
            item.setPacking(0.0);
            item.setSpecialOffer(0);
            item.setFreeflag(0);
            dishesList.add(item);
        });
        orderDishesReq.setDishesList(dishesList);
    }

    private Menudishescost getMenudishescost(DishesListBean item) {
        // The dish id and dn id go to the DAO in a map under the keys dishesid and dnid.
        Map<String ,Object> getRadeCostMap=new HashMap<>();
        getRadeCostMap.put("dishesid",item.getDishesId());
        getRadeCostMap.put("dnid",item.getDnId());
        return menudishescostDao.getByMenuDishes(getRadeCostMap);
    }
}
