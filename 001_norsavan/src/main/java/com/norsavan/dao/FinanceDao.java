/*
 * Finance report queries that do not extend BaseDao. Lookup lists such as areas, stores, business
 * quarters, reasons and discount plans come back as typed beans, while several other lookups come
 * back as raw column maps. The report reads take either a typed query object (ForgiveUser,
 * DiscountQuery, RetreatQuery, SyycdkQuery, FoodSale or JytjQuery) or a loose conditions map.
 */
package com.norsavan.dao;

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

public interface FinanceDao {

    List<ReptRepgive> get(ForgiveUser query);

    List<AreaName> getArea();

    List<StoreBean> getStore();

    List<BusinessQuarter> getbusnissName(Integer id);

    List<ReasonBean> getReason();

    List<DiscountPlan> getDiscountPlan();

    List<ReptRepdiscount> getDiscountReason();

    List<ReptRepdiscount> getDiscountQuery(DiscountQuery query);

    List<Map<String, Object>> getRetReatReason();

    List<ReptRepretreat> getRetReatQuery(RetreatQuery query);

    List<Map<String, Object>> getbc();

    List<Map<String, Object>> getsyy();

    List<ReptRepcashiershortlong> getCdkQuery(SyycdkQuery query);

    List<Map<String, Object>> getMenu(Map<String, Object> conditions);

    List<Map<String, Object>> getclass();

    List<Map<String, Object>> getfanshi();

    List<ReptRepsalessummary> getfood(FoodSale query);

    /**
     * Variants of the area and store lookups that take an epid.
     */
    List<AreaName> getAreaNew(Integer epid);

    List<StoreBean> getStoreNew(Integer epid);

    /**
     * getheji and getbigheji take the same FoodSale query as getfood but return FoodHeji rows.
     */
    List<FoodHeji> getheji(FoodSale query);

    List<FoodHeji> getbigheji(FoodSale query);

    List<Fanshi> getfanshi1();

    /**
     * getcp and getcp2 share the JytjQuery parameter type and the ReptRepoperatingstatis result
     * type.
     */
    List<ReptRepoperatingstatis> getcp(JytjQuery query);

    List<ReptRepoperatingstatis> getcp2(JytjQuery query);

    List<ReptRepretreat> searchByDishName(Map<String, Object> conditions);

    List<ReptRepretreat> searchByReasonName(Map<String, Object> conditions);

    List<ReptRepcashiershortlong> getSyycdkQuery(Map<String, Object> conditions);

    /**
     * Returns a single boxed Integer, which can be null.
     */
    Integer getTotalClick(FoodSale query);

    /**
     * The bill reads take a String-to-String map, unlike the Object-valued conditions maps used
     * elsewhere.
     */
    List<ReptRepbill> getbill(Map<String, String> billcode);

    List<BillDetailedBean> getbillcode(Map<String, String> billcode);

    /**
     * Returns a list of strings for one caipinid.
     */
    List<String> getlistbill(String caipinid);
}
