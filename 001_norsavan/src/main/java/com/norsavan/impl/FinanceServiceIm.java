/*
 * Finance report lookups exposed as a Spring service. Each method passes its argument, if any,
 * straight to the injected FinanceDao and returns what the DAO produces. No method here filters,
 * pages or adds a transaction annotation. Inputs are query beans, condition maps or plain ids.
 * Outputs are typed report rows, lookup beans or generic column maps, and their shape is set
 * entirely by the DAO layer.
 */
package com.norsavan.impl;

import com.norsavan.dao.FinanceDao;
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
import com.norsavan.service.FinanceService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FinanceServiceIm implements FinanceService {
	
	/**
	 * This is the sole dependency, injected by Spring. The class holds no other fields.
	 */
	@Autowired
	private FinanceDao financedao;

	@Override
	public List<ReptRepgive> get(ForgiveUser user) {
		return financedao.get(user);
	}

	@Override
	public List<AreaName> getArea() {
		return financedao.getArea();
	}

	@Override
	public List<StoreBean> getStore() {
		return financedao.getStore();
	}

	@Override
	public List<BusinessQuarter> getbusnissName(int id) {
		return financedao.getbusnissName(id);
	}

	@Override
	public List<ReasonBean> getReason() {
		return financedao.getReason();
	}

	@Override
	public List<DiscountPlan> getDiscountPlan() {
		return financedao.getDiscountPlan();
	}

	@Override
	public List<ReptRepdiscount> getDiscountReason() {
		return financedao.getDiscountReason();
	}

	@Override
	public List<ReptRepdiscount> getDiscountQuery(DiscountQuery user) {
		return financedao.getDiscountQuery(user);
	}

	@Override
	public List<Map<String, Object>> getRetReatReason() {
		return financedao.getRetReatReason();
	}

	@Override
	public List<ReptRepretreat> getRetReatQuery(RetreatQuery user) {
		return financedao.getRetReatQuery(user);
	}

	@Override
	public List<Map<String, Object>> getbc() {
		return financedao.getbc();
	}

	@Override
	public List<Map<String, Object>> getsyy() {
		return financedao.getsyy();
	}

	@Override
	public List<ReptRepcashiershortlong> getCdkQuery(SyycdkQuery user) {
		return financedao.getCdkQuery(user);
	}

	@Override
	public List<Map<String, Object>> getMenu(Map<String,Object> conditions) {
		return financedao.getMenu(conditions);
	}

	@Override
	public List<Map<String, Object>> getclass() {
		return financedao.getclass();
	}

	@Override
	public List<Map<String, Object>> getfanshi() {
		return financedao.getfanshi();
	}

	@Override
	public List<ReptRepsalessummary> getfood(FoodSale user) {
		return financedao.getfood(user);
	}

	@Override
	public List<AreaName> getAreaNew(int epid) {
		return financedao.getAreaNew(epid);
	}

	@Override
	public List<StoreBean> getStoreNew(int epid) {
		return financedao.getStoreNew(epid);
	}

	@Override
	public List<FoodHeji> getheji(FoodSale user) {
		return financedao.getheji(user);
	}
	
	@Override
	public List<FoodHeji> getbigheji(FoodSale user) {
		return financedao.getbigheji(user);
	}

	@Override
	public List<Fanshi> getfanshi1() {
		return financedao.getfanshi1();
	}

	@Override
	public List<ReptRepoperatingstatis> getcp(JytjQuery user) {
		return financedao.getcp(user);
	}

	@Override
	public List<ReptRepoperatingstatis> getcp2(JytjQuery user) {
		return financedao.getcp2(user);
	}

	@Override
	public List<ReptRepretreat> searchByDishName(Map<String,Object> conditions) {
		List<ReptRepretreat> list=financedao.searchByDishName(conditions);
		return list;
	}

	/**
	 * This is the same map-based pattern as searchByDishName, returning retreat rows selected by
	 * the DAO's reason query.
	 */
	public List<ReptRepretreat> searchByReasonName(Map<String,Object> conditions){
		List<ReptRepretreat> list=financedao.searchByReasonName(conditions);
		return list;
	}

	/**
	 * This is the map-based counterpart of getCdkQuery. It returns the same row type but takes
	 * conditions as a map instead of a SyycdkQuery bean.
	 */
	public List<ReptRepcashiershortlong> getSyycdkQuery(Map<String,Object> conditions){
		List<ReptRepcashiershortlong> list=financedao.getSyycdkQuery(conditions);
		return list;
	}
	@Override
	public int getTotalClick(FoodSale user) {
		return financedao.getTotalClick(user);
	}

	@Override
	public List<ReptRepbill> getbill(Map<String, String> billcode) {
		return financedao.getbill(billcode);
	}

	@Override
	public List<BillDetailedBean> getbillcode(Map<String, String> billcode) {
		return financedao.getbillcode(billcode);
	}
	
	@Override
	public List<String> getlistbill(String caipinid) {
		return financedao.getlistbill(caipinid);
	}
}
