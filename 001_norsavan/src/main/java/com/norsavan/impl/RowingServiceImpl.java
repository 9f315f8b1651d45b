/*
 * Takes dish-served records from the KDS service and writes them onto settled bills. rowingSet
 * runs forever, waking every three minutes to fetch records and process them in one transaction.
 * Records are grouped by bill number. For each bill that exists, every record is matched to a bill
 * line, that line is split when fewer units were served than ordered, a Billdetailedkds row with
 * cook timing is inserted, and then the bill's real price is recomputed and the bill marked for
 * upload. Only detail numbers that were written are sent back to KDS for deletion, so records for
 * missing bills are fetched again on a later pass.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedkdsDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.inte.kds_pz.bean.KdsBilldetailed;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billpay;
import com.norsavan.model.Organizations;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.RowingService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 品智推送划菜数据处理
 */

@Service
public class RowingServiceImpl implements RowingService {
	
	/**
	 * Logs to the "kds" logger, not to this class's own logger.
	 */
	private Logger _log = LoggerFactory.getLogger("kds");
	
	/**
	 * Full date-time pattern used both to read KDS timestamps and to write kdsrunnerstart.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Time-of-day pattern used only for the cook-time calculation.
	 */
	private SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm:ss");
	
	@Autowired
	private IKdsService iKdsService;
	@Autowired
	private BillDao billDao;
	@Autowired
	private BilldetailedDao billdetailedDao;
	@Autowired
	private BilldetailedkdsDao billdetailedkdsDao;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private BillPriceService billPriceService;
	@Autowired
	private BillpayDao billpayDao;
	@Autowired
	private CheckOutService checkOutService;
	@Autowired
	private PlatformTransactionManager transactionManager;

	@Override
	public void rowingSet() {
		// Never returns, so the calling thread stays here; an exception is logged and the loop
		// keeps going.
		while(true) {
			try {
				// The wait of 180000 ms, three minutes, comes before the first fetch as well.
				TimeUnit.MILLISECONDS.sleep(180000);
				List<KdsBilldetailed> kdsBilldetaileds = iKdsService.rowingGet();
				if (Utils.isListNull(kdsBilldetaileds))
					continue;
				// All records fetched in one pass share one programmatic transaction, so an
				// exception rolls back all of them, nothing is deleted from KDS, and the records
				// return on the next pass.
				new TransactionTemplate(transactionManager).execute(status -> {
					splitBillItem(kdsBilldetaileds);
					return null;
				});
			} catch (Exception e) {
				_log.info("划菜存库失败！！！！！！！",e);
			}
		}
	}

	@Transactional
	void splitBillItem(List<KdsBilldetailed> kdsBilldetaileds) {
		// Groups records by bill number so each bill is read once and repriced once.
		Map<String, List<KdsBilldetailed>> map_list = kdsBilldetaileds.stream().collect(Collectors.groupingBy(o -> o.getFdcBillno()));
		Organizations organizations = cacheService.getOrganizations();
		
		_log.info("品智·KDS获取到划菜记录，进行处理。账单流水[{}]", JSON.toJSONString(map_list.keySet()));
		
		List<String> processList = new ArrayList<>();
		map_list.entrySet().forEach(o -> {
			Bill bill = billDao.getByBillno(o.getKey());

			// This return only skips this bill; its records are not added to processList.
			if (bill == null) {
				_log.info("账单[{}]未结账，稍后处理..", o.getKey());
				return;
			}
			itemProcess(o, bill, organizations, processList);
			// Must come after itemProcess because it reloads the lines that itemProcess split and
			// wrote.
			spiltRealPriceAgain(bill);

			_log.info("品智·KDS获取到划菜记录，处理完成-账单流水[{}]", o.getKey());
		});
		
		// Data is deleted from KDS only after the local writes of this pass, and only for records
		// that were recorded.
		if (!Utils.isListNull(processList)) {
			iKdsService.deleteRowingData(processList);
		}
	}
	
	private void spiltRealPriceAgain(Bill bill) {
		//重新处理实收金额
		List<Billdetailed> billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
		List<Billpay> billpays = billpayDao.getByBillid(bill.getBillid());
		// Recomputes prices from the reloaded lines and payments; those lines and the bill are
		// then written back.
		checkOutService.doBillPriceForUpload(bill, billdetaileds, billpays);
		// Setting uploadstatus to 0 marks the repriced bill for upload again.
		bill.setUploadstatus(0);
		billdetaileds.stream().forEach(o -> billdetailedDao.update(o));
		billDao.update(bill);
	}
	
	/**
	 * Matches each KDS record of one bill to a bill line and records it, splitting the line when
	 * needed.
	 */
	private void itemProcess(Map.Entry<String, List<KdsBilldetailed>> o, Bill bill, Organizations organizations, List<String> processList) {
		//查出账单菜品
		AtomicReference<List<Billdetailed>> items = new AtomicReference<>(billdetailedDao.getByBillid(bill.getBillid()));
		
		// An AtomicReference holds the candidate lines so this lambda can replace the list after a
		// split.
		o.getValue().forEach(item -> {
			//验证该划菜记录的菜品是否存在
			List<Billdetailed> b = validateRowing(items.get(), item);
			
			//若不存在该菜品则继续
			if (b == null) return;
			
			//若是原始数量大于划菜数量则拆成另外一条
			if (b.get(0).getCount() > item.getFdmCount()) {
				//原始菜品数量
				double count = b.get(0).getCount();
				//拆分的新数据
				Billdetailed newItem = new Billdetailed();
				
				// When 5 are ordered and 2 served, the original line keeps ComputeUtil.sub(5, 2)
				// and the copy made below gets 2.
				b.get(0).setCount(ComputeUtil.sub(count, item.getFdmCount()));
				// The copy is made after the count change, and every field except id and count
				// comes from the original.
				BeanUtils.copyProperties(b.get(0), newItem);
				// The new line gets its id from BillPriceService.getMaxBilldetailedid.
				newItem.setBilldetailedid(billPriceService.getMaxBilldetailedid());
				newItem.setCount(item.getFdmCount());
				//更新原数据并插入新数据
				billdetailedDao.update(b.get(0));
				// The update and insert belong to the same transaction as the rest of this pass.
				billdetailedDao.insert(newItem);
				
				
				//重新获取账单菜品，排除已拆分的原菜品
				List<Billdetailed> billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
				// Reloads the lines, which now include the new one, and calls remove with the
				// original line before they become the candidates for later records of this bill.
				billdetaileds.remove(b.get(0));
				// The served record is attached to the new line holding the served count; when the
				// whole count is served, the original line is used.
				items.set(billdetaileds);
				//更新已划菜状态
				diKdsRowingData(bill, organizations, processList, item, newItem);
			} else {
				//更新已划菜状态
				diKdsRowingData(bill, organizations, processList, item, b.get(0));
			}
			
		});
	}

	/**
	 * Builds and inserts the Billdetailedkds row for one served line, then adds the KDS detail
	 * number to processList.
	 */
	private void diKdsRowingData(Bill bill, Organizations organizations, List<String> processList, KdsBilldetailed item, Billdetailed b) {
		Billdetailedkds billdetailedkds = new Billdetailedkds();
		billdetailedkds.setOgnid(organizations.getOgnid());
		billdetailedkds.setBillid(bill.getBillid());
		// Both the order and the id fields hold the bill line's id.
		billdetailedkds.setBilldetailedorder(b.getBilldetailedid());
		billdetailedkds.setBilldetailedid(b.getBilldetailedid());
		// The served count comes from the line, which after a split is the new line's count.
		billdetailedkds.setDishescount(b.getCount());
		billdetailedkds.setIskdsserve(1);
		// A missing cook id is stored as 0; a missing start or paddle time is stored as null.
		billdetailedkds.setCookfirstid(item.getFdiCookepid() == null ? 0 : item.getFdiCookepid());
		billdetailedkds.setCookstart(item.getFddStartproductiontime() == null ? null : parseDate(item.getFddStartproductiontime()));
		// The paddle time is parsed and formatted again, so text that cannot be parsed is stored
		// as the current time.
		billdetailedkds.setKdsrunnerstart(item.getFddPaddletime() == null ? null : sdf.format(parseDate(item.getFddPaddletime())));
		// Cook time is computed only when both start and end times are present.
		if (item.getFddStartproductiontime() != null && item.getFddEndproductiontime() != null) {
			//制作时长 = 结束时间 - 开始时间
			Calendar cal = Calendar.getInstance();
			// The end value must be time-only HH:mm:ss, while the start value is a full date-time
			// that is reduced to its time of day below.
			cal.setTime(parseTime(item.getFddEndproductiontime()));
			String cooktime = timeSdf.format(parseDate(item.getFddStartproductiontime()));
			// Subtracts the start's hours, minutes and seconds from the end time: end 12:25:30 and
			// start 12:10:05 give 00:15:25.
			cal.add(Calendar.HOUR, -Integer.parseInt(cooktime.substring(0, 2)));
			cal.add(Calendar.MINUTE, -(Integer.parseInt(cooktime.substring(3, 5))));
			cal.add(Calendar.SECOND, -(Integer.parseInt(cooktime.substring(6, 8))));
			
			billdetailedkds.setCooktime(timeSdf.format(cal.getTime()));
		} else {
			billdetailedkds.setCooktime(null);
		}
		billdetailedkdsDao.insertByPzKds(billdetailedkds);
		// Records the detail number so splitBillItem can delete it from KDS.
		processList.add(item.getFdcdetailedno());
	}

	private List<Billdetailed> validateRowing(List<Billdetailed> items, KdsBilldetailed kdsItem) {
		// A record matches when the line id, as a string, equals fdcdishesnumber; the caller uses
		// only the first match.
		List<Billdetailed> b = items.stream().filter(i -> String.valueOf(i.getBilldetailedid()).equals(kdsItem.getFdcdishesnumber())).collect(Collectors.toList());
		
		// Returns null when nothing matches, and the caller then skips that record.
		if (Utils.isListNull(b))
			return null;
		
		return b;
	}
	
	Date parseDate(String date) {
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			// Text that cannot be parsed becomes the current time instead of causing an error.
			return new Date();
		}
	}
	
	Date parseTime(String date) {
		try {
			return timeSdf.parse(date);
		} catch (ParseException e) {
			// As in parseDate, text that cannot be parsed becomes the current time.
			return new Date();
		}
	}
}
