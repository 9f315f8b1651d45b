/*
 * When an order is created, saves its data to the cloud on the "asyncTask" executor. It uses the
 * bill data carried in the event, or loads it by ID when the event has none. It stops early,
 * logging only, when no bill ID can be found or no data can be loaded.
 */
package com.norsavan.listener;

import cn.hutool.core.util.StrUtil;

import com.norsavan.bean.BillDataBean;
import com.norsavan.event.CreateOrderEvent;
import com.norsavan.model.Bill;
import com.norsavan.service.BillDataService;
import com.norsavan.service.DataToCloudService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class CreateOrderListener  {

	private final Logger log= LoggerFactory.getLogger(CreateOrderListener.class);

	@Autowired
	private DataToCloudService dataToCloudService;
	@Autowired
	private BillDataService billDataService;

	@Async("asyncTask")
	@EventListener
	public void handleCreateOrder(CreateOrderEvent event){
		log.info("receive CreateOrderEvent >> begin id:{} data:{}",event.getBillId(),event.getBillData() != null);
		final BillDataBean billData = event.getBillData();
		// Takes the ID from the attached bill and falls back to the event's own ID. With attached
		// data whose bill ID is "B1", billId is "B1". With no data and event ID "B2", it is "B2".
		String billId = Optional.ofNullable(billData).map(BillDataBean::getBill).map(Bill::getBillid).orElse(event.getBillId());
		if(StrUtil.isEmpty(billId)) {
			log.info("CreateOrderEvent >> billId is empty");
			return;
		}
		// When no data is attached, billId came from event.getBillId(), so both IDs are the same
		// here.
		BillDataBean bean = billData == null ? this.billDataService.queryBillData(event.getBillId()) : billData;
		if(bean == null) {
			log.info("CreateOrderEvent >> billData is null id:{}",billId);
			return;
		}
		// The event's order type is passed through unchanged, together with the bean that was
		// found or loaded.
		dataToCloudService.saveOrderJson(bean,event.getOrderType());
		log.info("receive CreateOrderEvent >>end id:{}",billId);
	}
}
