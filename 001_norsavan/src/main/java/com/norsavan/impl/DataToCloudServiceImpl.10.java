package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billdishesdoneinfo;
import com.norsavan.model.Billpay;
import com.norsavan.model.Shbill;
import com.norsavan.service.DataToCloudService;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {

	@Autowired
	private TableDao tableDao;
	
	private void MinRunnerTimeControl(List<Billdetailedkds> billdetailedkdsList_, Billdishesdoneinfo billdishesdoneinfo, List<Billdetailed> runnerBilldetailedList) {
		// With neither list present, maxrunnersendtime copies sendtime from billdishesdoneinfo, so
		// MinSendtimeControl must run before this.
		if(Utils.isListNull(runnerBilldetailedList) && Utils.isListNull(billdetailedkdsList_)) {
			billdishesdoneinfo.setMinrunnerstart(null);
			billdishesdoneinfo.setMaxrunnerstart(null);
			billdishesdoneinfo.setMaxrunnersendtime(billdishesdoneinfo.getSendtime());
		}else if(runnerBilldetailedList.size() > 0 && Utils.isListNull(billdetailedkdsList_)) {
			billdishesdoneinfo.setMinrunnerstart(DateFormatThreadLocal.ymdhms.get().format(runnerBilldetailedList.stream().map(Billdetailed::getMposrunnerend).min(Date::compareTo).get()));
		}else if(Utils.isListNull(runnerBilldetailedList) && billdetailedkdsList_.size() > 0) {
			List<Date> runnerstartList = new ArrayList<Date>();
			for(Billdetailedkds billdetailedkds : billdetailedkdsList_) {
				try {
					// A parse failure is printed and skipped. If every entry fails, get() on the
					// empty list below throws.
					runnerstartList.add(DateFormatThreadLocal.ymdhms.get().parse(billdetailedkds.getKdsrunnerstart()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			billdishesdoneinfo.setMinrunnerstart(DateFormatThreadLocal.ymdhms.get().format(runnerstartList.stream().min(Date::compareTo).get()));
		}else if(runnerBilldetailedList.size() > 0 && billdetailedkdsList_.size() > 0) {
			List<Date> dateList = new ArrayList<Date>();
			dateList.add(runnerBilldetailedList.stream().map(Billdetailed::getMposrunnerend).min(Date::compareTo).get());
			dateList.add(runnerBilldetailedList.stream().map(Billdetailed::getMposrunnerend).max(Date::compareTo).get());
			List<Date> runnerstartList = new ArrayList<Date>();
			for(Billdetailedkds billdetailedkds : billdetailedkdsList_) {
				try {
					runnerstartList.add(DateFormatThreadLocal.ymdhms.get().parse(billdetailedkds.getKdsrunnerstart()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			dateList.add(runnerstartList.stream().min(Date::compareTo).get());
			dateList.add(runnerstartList.stream().max(Date::compareTo).get());
			
			// The result is the earliest of all POS runner-end and KDS runner-start times.
			billdishesdoneinfo.setMinrunnerstart(DateFormatThreadLocal.ymdhms.get().format(dateList.stream().min(Date::compareTo).get()));
		}
	}
	
	/**
	 * Only lines with a callend count. sendtime is the earliest callend, or null when no line has
	 * one.
	 */
	private void MinSendtimeControl(Billdishesdoneinfo billdishesdoneinfo, List<Billdetailed> billdetailedList_) {
		List<Billdetailed> sendBilldetailedList = billdetailedList_.stream().filter(b -> b.getCallend() != null).collect(Collectors.toList());
		if(!Utils.isListNull(sendBilldetailedList)) {
			billdishesdoneinfo.setSendtime(DateFormatThreadLocal.ymdhms.get().format(sendBilldetailedList.stream().map(Billdetailed::getCallend).min(Date::compareTo).get()));
		}else {
			billdishesdoneinfo.setSendtime(null);
		}
	}
	
	/**
	 * Finds the call-end group whose latest runner time trails its call end the most, across POS
	 * lines first and then KDS lines.
	 */
	private void MaxRunnerTimeControl(List<Billdetailedkds> billdetailedkdsList,Billdishesdoneinfo billdishesdoneinfo, List<Billdetailed> runnerBilldetailedList) {
		long waitTime = 0l;
		Date maxrunnerSendTime = null;
		Date maxrunnerstart = null;
		if(!Utils.isListNull(runnerBilldetailedList)) {
			
			List<Billdetailed> callendBilldetailedList = runnerBilldetailedList.stream().filter(b -> b.getCallend() != null).collect(Collectors.toList());
			if(Utils.isListNull(callendBilldetailedList)) {
				billdishesdoneinfo.setMaxrunnersendtime(null);
				billdishesdoneinfo.setMaxrunnerstart(DateFormatThreadLocal.ymdhms.get().format(runnerBilldetailedList.stream().map(Billdetailed::getMposrunnerend).max(Date::compareTo).get()));
			}else {
				Map<Date, List<Billdetailed>> callendMap = callendBilldetailedList.stream().collect(Collectors.groupingBy(Billdetailed::getCallend));
				for(Map.Entry<Date, List<Billdetailed>> callendEntry : callendMap.entrySet()) {
					maxrunnerSendTime = callendEntry.getKey();
					List<Billdetailed> billdetaileds_ = callendEntry.getValue();
					
					maxrunnerstart = billdetaileds_.stream().map(Billdetailed::getMposrunnerend).max(Date::compareTo).get();
					
					// Each group's gap is its latest runner end minus its call-end time. For
					// example, a call end of 12:00 with runner ends of 12:05 and 12:08 gives 8
					// minutes. waitTime starts at 0, so a group with a gap of zero or less never
					// sets the fields.
					long diff = maxrunnerstart.getTime() - maxrunnerSendTime.getTime();
					if(diff > waitTime) {
						billdishesdoneinfo.setMaxrunnerstart(DateFormatThreadLocal.ymdhms.get().format(maxrunnerstart));
						billdishesdoneinfo.setMaxrunnersendtime(DateFormatThreadLocal.ymdhms.get().format(maxrunnerSendTime));
						waitTime = diff;
					}
				}
			}
		}
		
		if(!Utils.isListNull(billdetailedkdsList)) {
			
			List<Billdetailedkds> callendBilldetailedKdsList = billdetailedkdsList.stream().filter(b -> b.getOpendishestime() != null).collect(Collectors.toList());
			
			// This fallback applies only when there are no runner lines and no KDS line has
			// opendishestime. It takes the latest kdsrunnerstart and leaves the send time null.
			if(Utils.isListNull(runnerBilldetailedList) && Utils.isListNull(callendBilldetailedKdsList)) {
				billdishesdoneinfo.setMaxrunnersendtime(null);
				billdishesdoneinfo.setMaxrunnerstart(DateFormatThreadLocal.ymdhms.get().format(billdetailedkdsList.stream().map(b -> {
					try {
						return DateFormatThreadLocal.ymdhms.get().parse(b.getKdsrunnerstart());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return null;
				}).filter(Objects::nonNull).max(Date::compareTo).get()));
			}
			
			// waitTime carries over from the POS loop, so a KDS group replaces the result only if
			// its gap exceeds every POS gap.
			if(!Utils.isListNull(callendBilldetailedKdsList)) {
				Map<Date, List<Billdetailedkds>> callendMap = callendBilldetailedKdsList.stream().collect(Collectors.groupingBy(Billdetailedkds::getOpendishestime));
				for(Map.Entry<Date, List<Billdetailedkds>> callendEntry : callendMap.entrySet()) {
					maxrunnerSendTime = callendEntry.getKey();
					List<Billdetailedkds> billdetaileds_ = callendEntry.getValue();
					
					maxrunnerstart = billdetaileds_.stream().map(b -> {
						try {
							return DateFormatThreadLocal.ymdhms.get().parse(b.getKdsrunnerstart());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						return null;
					}).filter(Objects::nonNull).max(Date::compareTo).get();
					
					long diff = maxrunnerstart.getTime() - maxrunnerSendTime.getTime();
					if(diff > waitTime) {
						billdishesdoneinfo.setMaxrunnerstart(DateFormatThreadLocal.ymdhms.get().format(maxrunnerstart));
						billdishesdoneinfo.setMaxrunnersendtime(DateFormatThreadLocal.ymdhms.get().format(maxrunnerSendTime));
						waitTime = diff;
					}
				}
			}
		}
	}

	private Billdishesdoneinfo getBilldishedoneinfo(Bill bill) {
		Billdishesdoneinfo billdishesdoneinfo = new Billdishesdoneinfo();
		// Only a total of exactly zero marks the record invalid; any other value, including a
		// negative one, gives 1.
		if(bill.getTotalconsume() == 0){
			billdishesdoneinfo.setValidrecord(0);
		}else{
			billdishesdoneinfo.setValidrecord(1);
		}
		billdishesdoneinfo.setBillid(bill.getBillid());
		billdishesdoneinfo.setBillno(bill.getBillno());
		billdishesdoneinfo.setBlid(bill.getBlid());
		billdishesdoneinfo.setOgnid(bill.getOgnid());
		billdishesdoneinfo.setPaydate(DateFormatThreadLocal.ymd.get().format(bill.getPaydate()));
		billdishesdoneinfo.setOpenptid(bill.getOpenptid());
		billdishesdoneinfo.setPayptid(bill.getPayptid());
		billdishesdoneinfo.setTableid(bill.getTableid());
		billdishesdoneinfo.setDatetime(DateFormatThreadLocal.ymdhms.get().format(bill.getDatetime()));
		billdishesdoneinfo.setPaytime(DateFormatThreadLocal.ymdhms.get().format(bill.getPaytime()));
		// Only cleantime may be null here; paydate, datetime and paytime are formatted without a
		// check.
		billdishesdoneinfo.setCleantime(bill.getCleantime() == null ? null : DateFormatThreadLocal.ymdhms.get().format(bill.getCleantime()));
		billdishesdoneinfo.setMember(bill.getMember());
		billdishesdoneinfo.setTables(bill.getTables());
		return billdishesdoneinfo;
	}

	private List<Shbill> getShbills(List<Bill> bills,List<Billpay> billpays, 
			List<Billdetailedtps>billdetailedtps,List<Billdetailed>billdetaileds,
			List<BilldetailedMember> billdetailedMembers) {
		List<Shbill> shbills = new ArrayList<Shbill>();
		if(!Utils.isListNull(bills)) {
			// The table list is read once per call and reused for every bill.
			List<Map<String, Integer>> tableMaps = tableDao.getAllTableIdentification();
			for(Bill bill : bills) {
				Shbill shbill = new Shbill();
				BeanUtils.copyProperties(bill, shbill);
				int buyagainflag = 0;
				int reverseflag = 0;
				int freesheet = 0;
				int freeflag = 0;
				int special = 0;
				int backflag = 0;
				int discount = 0;
				int memberflag = 0;
				int fullcut = 0;
				int dandiscountcount = 0;
				int buyagainflagcount = 0;
				int freeflagcount = 0;
				int specialcount = 0;
				int haschangenameflag = 0;
				// businesstype defaults to 1, so a bill number starting with any other digit keeps
				// 1 and leaves isnoopentable unset. getBillno() must be non-empty for substring(0,
				// 1).
				int businesstype = 1;
				int ismemberbill = 0;
				double return_amount = 0;
				int iswxorder = 0;
				// the first digit of the bill number gives the business type
				if("1".equals(bill.getBillno().substring(0, 1))){
					businesstype = 1;
					setIsNoOpenTable(tableMaps, bill, shbill);
				}else if("2".equals(bill.getBillno().substring(0, 1))){
					businesstype = 2;
					shbill.setIsnoopentable(0);
				}else if("3".equals(bill.getBillno().substring(0, 1))){
					businesstype = 3;
					setIsNoOpenTable(tableMaps, bill, shbill);
				}
				
				StringBuffer billtypes = new StringBuffer();
				if(!Utils.isListNull(billdetaileds)) {
					// Each bill scans the whole detail list and matches by billid equality.
					List<Billdetailed> billdetailedList = billdetaileds.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
					if(!Utils.isListNull(billdetailedList)){
						double ratecost =0;
						for(Billdetailed billdetailed : billdetailedList){
							// Non-weighed lines (isnoweighing 0) use count and weighed lines use
							// czcount. For example, rated cost 2.5 × count 4 adds 10.
							ratecost = ComputeUtil.add(ratecost,ComputeUtil.mul(billdetailed.getRatedcost(),billdetailed.getIsnoweighing()==0?billdetailed.getCount():billdetailed.getCzcount()));
							if(billdetailed.getBuyagainflag() == 2) {
								buyagainflag=1;
								// Package headers (packageflag 1) and standalone lines are
								// counted. Items inside a package (packageflag 0 with a
								// packageitemid) set the flag but add nothing to the count.
								if(billdetailed.getPackageflag() == 1 || (billdetailed.getPackageflag() == 0 && StringUtils.isEmpty(billdetailed.getPackageitemid()))){
									buyagainflagcount++;
								}
							}
							if(billdetailed.getFreeflag() == 1) {
								freeflag=1;
								if(billdetailed.getMealmark() == 0 && (billdetailed.getPackageflag() == 1 || (billdetailed.getPackageflag() == 0 && StringUtils.isEmpty(billdetailed.getPackageitemid())))){
									freeflagcount++;
								}
							}
							if(billdetailed.getSpecialOffer() == 1) {
								special=1;
								if(billdetailed.getPackageflag() == 1 || (billdetailed.getPackageflag() == 0 && StringUtils.isEmpty(billdetailed.getPackageitemid()))){
									specialcount++;
								}
							}
							// A negative count marks the bill as returned, but only lines with
							// backflag 1 and packageflag 0 add to return_amount.
							if(billdetailed.getBackflag() == 1 || billdetailed.getCount() <0) {
								backflag=1;
								if(billdetailed.getBackflag() == 1 && billdetailed.getPackageflag() == 0) {
									if(StringUtils.isEmpty(billdetailed.getPackageitemid())){
										// For a standalone line, the amount is price × quantity
										// plus practice amount × quantity. For example, pricea 20
										// × count 2 plus practiceamount 3 × count 2 gives 46.
										return_amount = ComputeUtil.add(return_amount, ComputeUtil.add(
												ComputeUtil.mul(billdetailed.getPricea(),
														billdetailed.getIsnoweighing() == 1 ? billdetailed.getCzcount()
																: billdetailed.getCount()),
												ComputeUtil.mul(billdetailed.getPracticeamount(),
														billdetailed.getPracticetype() == 0 ? billdetailed.getCount()
																: billdetailed.getCzcount())));
									}else{
										// A package item adds pricea × count plus its
										// weightpricea.
										return_amount = ComputeUtil.add(
												return_amount,
												ComputeUtil.add(
														ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCount()),
														billdetailed.getWeightpricea()));
									}
								}
							}
							if(billdetailed.getDandiscountflag() == 1) {
								discount=1;
								if(billdetailed.getPackageflag() == 1 || (billdetailed.getPackageflag() == 0 && StringUtils.isEmpty(billdetailed.getPackageitemid()))){
									dandiscountcount++;
								}
							}
							// A member price is assumed when the line is not a special offer, is
							// undiscounted (100), and pricea differs from price.
							if(billdetailed.getSpecialOffer()!= 1 && (billdetailed.getDiscount() == 100) && ComputeUtil.sub(billdetailed.getPricea(),billdetailed.getPrice())!=0){
								memberflag = 1;
							}
							if(billdetailed.getFullcutflag() == 1){
								fullcut = 1;
							}
							if(billdetailed.getChangnameflag() == 1){
								haschangenameflag = 1;
							}
							if(billdetailed.getDevicetype() == 5){
								iswxorder = 1;
							}
						}
						shbill.setRatedcostamount(ratecost);
					}
				}
				if(!Utils.isListNull(billdetailedtps)) {
					List<Billdetailedtps> billdetailedToppingList = billdetailedtps.stream().filter(t -> t.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
					if(!Utils.isListNull(billdetailedToppingList)) {
						for(Billdetailedtps billdetailedtpsF : billdetailedToppingList){
							if(billdetailedtpsF.getBenefitflag()==1){
								freeflag=1;
								freeflagcount++;
							}
							// Benefit flags 2, 4 and 6 all mark a discount, but only 2 increases
							// dandiscountcount.
							if(billdetailedtpsF.getBenefitflag()==2 ||billdetailedtpsF.getBenefitflag()==4 ||billdetailedtpsF.getBenefitflag()==6){
								discount =1;
							}
							if(billdetailedtpsF.getBenefitflag()==2){
								dandiscountcount++;
							}
							if(billdetailedtpsF.getBenefitflag()==3){
								buyagainflagcount++;
							}
							if(billdetailedtpsF.getIsback()==1){
								return_amount = ComputeUtil.add(return_amount, ComputeUtil.mul(billdetailedtpsF.getTppricea(), billdetailedtpsF.getCount()));
							}	
						}
					}
				}
				if(!Utils.isListNull(billdetailedMembers)) {
					List<BilldetailedMember> billdetailedMemberList = billdetailedMembers.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
					if(!Utils.isListNull(billdetailedMemberList)) {
						for(BilldetailedMember billdetailedMember : billdetailedMemberList){
							if(billdetailedMember.getFreeflag() == 1) {
								freeflag=1;
								freeflagcount++;
							}
							if(billdetailedMember.getSpecialoffer() == 1 || billdetailedMember.getMemberspecialoffer() == 1) {
								special=1;
								specialcount++;
							}
							if(billdetailedMember.getDandiscountflag() == 1) {
								discount=1;
								dandiscountcount++;
							}
							if(billdetailedMember.getIsback()==1){
								backflag=1;
							}
							if(billdetailedMember.getSpecialoffer() != 1 && (billdetailedMember.getDiscount().doubleValue() == 100) && ComputeUtil.sub(
									billdetailedMember.getPricea().doubleValue(), billdetailedMember.getPrice().doubleValue()) !=0) {
								memberflag = 1;
							}
							if(billdetailedMember.getFullcutflag() == 1){
								fullcut = 1;
							}
						}
					}
				}
				// A bill with more than one pay line is flagged as reversed.
				if(bill.getPaylines()>1){
					reverseflag=1;
				}
				if(bill.getDstype() == 1) {
					discount=1;
				}
				if(bill.getDstype() == 3) {
					memberflag=1;
				}
				if(bill.getDstype() == 2) {
					fullcut = 1;
				}
				if(!Utils.isListNull(billpays)) {
					for(Billpay billpay : billpays){
						if(billpay.getPmid() == 6){
							freesheet = 1;
						}
						if(billpay.getPmtype() == 2){
							ismemberbill = 1;
						}
					}
				}
				// the flags form a binary string that is stored as its decimal value
				billtypes.append(buyagainflag);
				billtypes.append(reverseflag);
				billtypes.append(freesheet);
				billtypes.append(freeflag);
				billtypes.append(special);
				billtypes.append(backflag);
				billtypes.append(discount);
				billtypes.append(memberflag);
				billtypes.append(fullcut);
				// The nine flags are appended most significant first, so changing the append order
				// moves every bit. The digit string is parsed as a decimal int, so leading zeros
				// drop: "000000101" becomes 101 before binaryToDecimal. All nine set gives
				// 111111111, which fits in an int; a tenth flag would still fit, but an eleventh
				// would overflow.
				shbill.setBilltypes(Utils.binaryToDecimal(Integer.parseInt(billtypes.toString())));
				shbill.setSpecialoffercount(specialcount);
				shbill.setDandiscount(dandiscountcount);
				shbill.setFreecount(freeflagcount);
				shbill.setBuyagaincount(buyagainflagcount);
				shbill.setIsmemberbill(ismemberbill);
				// calendate is the date the conversion runs, not the pay date.
				shbill.setCalendate(DateFormatThreadLocal.ymd.get().format(new Date()));
				shbill.setBillbackflag(backflag);
				shbill.setHaschangenameflag(haschangenameflag);
				shbill.setBillfreeflag(freesheet);
				shbill.setBusinesstype(businesstype);
				// The return amount is stored negated, so 46 becomes -46.
				shbill.setReturn_amount(-return_amount);
				// The bill amount is consume + serviceamount + gratuity + timeoutprice + teaamount
				// + boxtotalamount + noconsume + vouchernoconsume.
				shbill.setBill_amount(
						ComputeUtil.add(ComputeUtil.add(ComputeUtil.add(ComputeUtil.add(bill.getConsume(),
								ComputeUtil.add(bill.getServiceamount(),
										ComputeUtil.add(bill.getGratuity(),
												ComputeUtil.add(bill.getTimeoutprice(), bill.getTeaamount())))),
								bill.getBoxtotalamount()), bill.getNoconsume()), bill.getVouchernoconsume()));
				shbill.setIswxorder(iswxorder);
				
				shbills.add(shbill);
			}
		}
		
		return shbills;
	}

	private void setIsNoOpenTable(List<Map<String, Integer>> tableMaps, Bill bill, Shbill shbill) {
		// Any non-zero notype marks the bill as no-open-table without a table lookup.
		if(bill.getNotype() != 0){
			shbill.setIsnoopentable(1);
		}else{
			// The first table whose tableid matches supplies isnoopentable. With no match, the
			// value is 0.
			List<Map<String, Integer>> list = tableMaps.stream().filter(t -> (Integer.valueOf(t.get("tableid").toString()) == bill.getTableid())).collect(Collectors.toList());
			
			if(!Utils.isListNull(list)) {
				shbill.setIsnoopentable(list.get(0).get("isnoopentable"));
			}else {
				shbill.setIsnoopentable(0);
			}
		}
	}
}
