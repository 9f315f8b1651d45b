/*
 * Declares report queries. Most take a query object (ForgiveUser, DiscountQuery, RetreatQuery,
 * SyycdkQuery, FoodSale or JytjQuery) and return typed report rows. The no-argument lookups return
 * reference lists or raw maps. getAreaNew and getStoreNew are the epid-scoped versions of getArea
 * and getStore.
 */
package com.norsavan.service;

import com.norsavan.model.AreaName;
import com.norsavan.model.BillDetailedBean;
import com.norsavan.model.BusinessQuarter;
import com.norsavan.model.DiscountPlan;
import com.norsavan.model.DiscountQuery;
import com.norsavan.model.Fanshi;
import com.norsavan.model.FoodHeji;
import com.norsavan.model.FoodSale;
import com.norsavan.model.ForgiveUser;
import com.norsavan.model.JytjQuery;
import com.norsavan.model.ReasonBean;
import com.norsavan.model.ReptRepbill;
import com.norsavan.model.ReptRepcashiershortlong;
import com.norsavan.model.ReptRepdiscount;
import com.norsavan.model.ReptRepgive;
import com.norsavan.model.ReptRepoperatingstatis;
import com.norsavan.model.ReptRepretreat;
import com.norsavan.model.ReptRepsalessummary;
import com.norsavan.model.RetreatQuery;
import com.norsavan.model.StoreBean;
import com.norsavan.model.SyycdkQuery;
import java.util.List;
import java.util.Map;

public interface FinanceService {

    List<ReptRepgive> get(ForgiveUser user);

    List<AreaName> getArea();

    List<StoreBean> getStore();

    List<BusinessQuarter> getbusnissName(int id);

    List<ReasonBean> getReason();

    List<DiscountPlan> getDiscountPlan();

    List<ReptRepdiscount> getDiscountReason();

    List<ReptRepdiscount> getDiscountQuery(DiscountQuery user);

    List<Map<String, Object>> getRetReatReason();

    List<ReptRepretreat> getRetReatQuery(RetreatQuery user);

    List<Map<String, Object>> getbc();

    List<Map<String, Object>> getsyy();

    List<ReptRepcashiershortlong> getCdkQuery(SyycdkQuery user);

    /**
     * getMenu and searchByDishName take an Object-valued conditions map, and the keys they read
     * are fixed by the implementation.
     */
    List<Map<String, Object>> getMenu(Map<String, Object> conditions);

    List<Map<String, Object>> getclass();

    List<Map<String, Object>> getfanshi();

    List<ReptRepsalessummary> getfood(FoodSale user);

    List<AreaName> getAreaNew(int epid);

    List<StoreBean> getStoreNew(int epid);

    List<FoodHeji> getheji(FoodSale user);

    List<FoodHeji> getbigheji(FoodSale user);

    List<Fanshi> getfanshi1();

    List<ReptRepoperatingstatis> getcp(JytjQuery user);

    List<ReptRepoperatingstatis> getcp2(JytjQuery user);

    List<ReptRepretreat> searchByDishName(Map<String, Object> conditions);

    /**
     * getTotalClick returns a single int for the same FoodSale filter that getfood, getheji and
     * getbigheji take.
     */
    int getTotalClick(FoodSale user);

    /**
     * getbill and getbillcode take a string-to-string map, unlike the Object-valued maps used by
     * getMenu and searchByDishName.
     */
    List<ReptRepbill> getbill(Map<String, String> billcode);

    List<BillDetailedBean> getbillcode(Map<String, String> billcode);

    List<String> getlistbill(String caipinid);
}
