/*
 * Turns an operation type and its JSON payload into one log line, and only the ordering type
 * produces output. The payload is parsed into a request, and each dish becomes a bean of labelled
 * text fields. The beans are then serialized back to JSON and appended to the message.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.OperationOrderBean;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.service.OperationlogService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 操作日志服务实现类
 *
 */
@Service
public class OperationlogServiceImpl implements OperationlogService {
	
	Logger log = LoggerFactory.getLogger(OperationlogServiceImpl.class);

	@Override
	public void doOperationLog(String type, String billno, String json) {
		// Any other type is ignored. A null type makes the String switch throw a
		// NullPointerException.
		switch (type) {
		case "orderDishes":
			orderDishes(billno, json);
			break;
		default:
			break;
		}
	}
	private void orderDishes(String billno, String json){
		OrderDishesReq orderDishesReq = JSON.parseObject(json, OrderDishesReq.class);	
		List<OperationOrderBean> operationOrderBean = new ArrayList<OperationOrderBean>();
		for(DishesListBean dishesListBean : orderDishesReq.getDishesList()){
			OperationOrderBean model = new OperationOrderBean();
			model.setDishesNo("-菜品编码" + dishesListBean.getDishesNo());
			model.setDishesName("-" + dishesListBean.getDishesname());
			model.setCount("-数量" + dishesListBean.getCount());
			model.setCzcount("-重量" + dishesListBean.getCzCount());
			// Package flag 1 gives the set-meal label. Otherwise, package detail flag 0 gives the
			// single-dish label and any other value gives the set-meal-detail label.
			model.setDishesType("-" + (dishesListBean.getPackageFlag() == 1 ? "套餐" : (dishesListBean.getPackageZfFlag() == 0 ? "单品菜" : ("套餐明细"))));
			operationOrderBean.add(model);
		}
		log.info(billno
				.concat("桌台")
				.concat(orderDishesReq.getTableNo())
				.concat("-点菜")
				.concat("-操作员：" + orderDishesReq.getDishesList().get(0).getEpNo())
				.concat("-"+JSON.toJSONString(operationOrderBean)));
	}
	private void backDishes(String json){
		
	}

}
