package com.norsavan.impl;
import com.norsavan.bean.BillReportBean;
import com.norsavan.bean.BillReportPayment;
import com.norsavan.bean.BillReportReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Language;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
	Logger logger= LoggerFactory.getLogger(PrintServiceImpl.class);
	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private BillDao billDao;
	@Autowired
	private BillpayDao billpayDao;
	@Autowired
	private LanguageDicService languageDicService;
	@Autowired
	private CarryOverDateService carryOverDateService;
	@Override
	public Map<String, Object> getBillReport(Map<String, Object> reqMap, Language language) throws Exception {
		logger.info("多语言打印=====================getBillReport");
		BillReportReq billReportReq = new BillReportReq();
		billReportReq = (BillReportReq) Utils.mapToObject(reqMap, billReportReq.getClass());
		Map<String, Object> resultMap = new HashMap<>();
		List<BillReportBean> resultList = new ArrayList<>();
		// sysdate is only put into the query map for types 1 and 2.
		String sysdate = carryOverDateService.getDate(3);
		List<Bill> bills = new ArrayList<>();
		List<Billlist> billlists = new ArrayList<>();
		Map<String,Object> getBillMap = new HashMap<>();
		getBillMap.put("tableno",billReportReq.getTableno());
		getBillMap.put("billno",billReportReq.getBillno());
		getBillMap.put("memberno",billReportReq.getMemberno());
		getBillMap.put("pmids",billReportReq.getPmids());
		getBillMap.put("blids",billReportReq.getBlids());
		getBillMap.put("dnname",billReportReq.getDnname());
		getBillMap.put("practicename",billReportReq.getPracticename());
		getBillMap.put("businesstype",billReportReq.getBusinesstype());
		getBillMap.put("source",billReportReq.getSource());
		getBillMap.put("invoiceheader",null);
		// An empty shifts list is passed as null, the same as a missing one, so the query gets no
		// empty shifts list.
		getBillMap.put("shifts",billReportReq.getShifts()==null?null:billReportReq.getShifts().size()==0?null:billReportReq.getShifts());
		getBillMap.put("dishesid",billReportReq.getDishesid());
		getBillMap.put("dnid",billReportReq.getDnid());
		getBillMap.put("practiceid",billReportReq.getPracticeid());
		getBillMap.put("changnameflag",billReportReq.getChangnameflag());
		getBillMap.put("isbillreport", 1);
		// type 0 loads billlists, while types 1 to 3 load bills, and those only when committype is
		// 1. For any other committype with type 1 to 3, bills stays empty and the check below
		// returns early.
		switch (billReportReq.getType()) {
			case 0:
				getBillMap.put("dishesname",billReportReq.getDishesname());
				 billlists = billlistDao.getByShiftPaydate(getBillMap);
				break;
			case 1:
				getBillMap.put("sysdate", sysdate);
				getBillMap.put("shift",billReportReq.getShift());
				if(billReportReq.getCommittype() == 1){
					// payuser is the epid of the user found by epno. Only type 1 filters on it.
					getBillMap.put("payuser",userinfoDao.getByEpno(billReportReq.getEpno()).getEpid());
					bills = billDao.getByShiftPaydate(getBillMap);
				}
				break;
			case 2:
				getBillMap.put("sysdate", sysdate);
				getBillMap.put("dishesname",billReportReq.getDishesname());
				if(billReportReq.getCommittype() == 1){
					bills = billDao.getByPaydate(getBillMap);
				}
				break;
			case 3:
				getBillMap.put("startdate",billReportReq.getStarttime());
				getBillMap.put("enddate",billReportReq.getEndtime());
				getBillMap.put("dishesname",billReportReq.getDishesname());
				if(billReportReq.getCommittype() == 1){
					bills = billDao.getByBetweenPaydate(getBillMap);
				}
				break;
		}
		// An empty query result still answers with code "0", the success message and an empty
		// list, so callers see the same shape as a normal result.
		if(billReportReq.getType() != 0){
			if(bills == null || bills.size() == 0){
				resultMap.put("code","0");
				// msg is a map whose only key is the message text, with a null value.
				resultMap.put("msg", new HashedMap() {
					{put("Successfuloperation!", null);}});
				resultMap.put("list",resultList);
				return resultMap;
			}
		}else if(billReportReq.getType() == 0){
			if(billlists == null || billlists.size() == 0){
				resultMap.put("code","0");
				resultMap.put("msg", new HashedMap() {
					{put("Successfuloperation!", null);}});
				resultMap.put("list",resultList);
				return resultMap;
			}
		}
		double totalcollection = 0;
		if(billReportReq.getCommittype() == 1){
			//已结账
			List<Integer> integers = new ArrayList<>();
			// The pmids are fetched once for all bills, and every bean gets the same list.
			integers = billpayDao.getPmids(bills);
			for (Bill bill : bills) {
				BillReportBean billReportBean = new BillReportBean();
				List<Billpay> billpays = new ArrayList<>();
				billpays = billpayDao.getByBillid(bill.getBillid());
				billReportBean.setPmlist(integers);
				//拿取它的类型标志
				billReportBean.setNotype(bill.getNotype()==null?0:bill.getNotype());
				billReportBean.setFastfoodno(StringUtils.isEmpty(bill.getFastfoodno())?"":bill.getFastfoodno());
				billReportBean.setBillno(bill.getBillno());
				if (com.alibaba.druid.util.StringUtils.isEmpty(bill.getTablename())){
					billReportBean.setTableno(bill.getTableno());
				}else {
					billReportBean.setTableno(bill.getTableno()+"/"+languageDicService.baseDataTranslate(language.getLanguageid(),"table",bill.getTableid(),bill.getTablename()));
				}
				// The row price covers consume plus tea and service amounts. Consumeamount below
				// is this price plus noconsume.
				billReportBean.setPrice(bill.getConsume() + bill.getTeaamount() + bill.getServiceamount());
				billReportBean.setPricediff(bill.getPricediff());
				billReportBean.setFreeamount(bill.getFreeAmount());
				//折扣金额
				billReportBean.setDiscountamount(bill.getDiscountamount()+bill.getDandiscountamount());
				billReportBean.setChangeamount(bill.getPercentchangeamount()+bill.getChangeamount());
				// Here noconsume includes the voucher noconsume. The committype-0 branch uses
				// noconsume alone.
				billReportBean.setNoconsume(bill.getNoconsume()+bill.getVouchernoconsume());
				billReportBean.setConsume(bill.getReceivedprice());
				// price accumulates into the "excellent" (discount) total: it starts from the
				// bill-level reductions and then gains the discount share of each payment below.
				// The paymode-0 branch of the committype-0 loop repeats the same rules, so keep
				// the two in step.
				double price = bill.getFreeAmount() + bill.getDiscountamount() + bill.getDandiscountamount() + bill.getPercentchangeamount() + bill.getChangeamount()+ bill.getPricediff() + bill.getSpecialoffer();
				List<BillReportPayment> billReportPayments = new ArrayList<>();
				// Reset per bill, so each row shows only its own collected total: the plain sum of
				// payment amounts, including those that produce no row.
				totalcollection = 0;//计算实收
				for (Billpay billpay : billpays) {
					totalcollection += billpay.getAmount();
					//优惠
					if (billpay.getPaymode() == 0) {
						if (billpay.getPmtype() == 4) {
							// storedpay is held in hundredths, so /100.0 brings it to the unit of
							// amount. For pmtype 4, only the part of amount not covered by
							// storedpay counts as discount. For example, amount 50 with storedpay
							// 4000 adds 10 to the discount, and the payment row below shows 40.
							price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
						} else if(billpay.getPmid() == 1003) {
							// For pmid 1003, freepay (also in hundredths) is the free part. For
							// example, amount 30 with freepay 500 adds 5 to the discount, and the
							// payment row shows 25.
							price += billpay.getFreepay() / 100.0;
						}else {
							// In paymode 0 every other payment counts in full as discount.
							price += billpay.getAmount();
						}
					} else {
						// In paymode 1 only pmtype 4 and pmid 1003 add to the discount, and only
						// their free part. Other payments add nothing here.
						if (billpay.getPaymode() == 1) {
							if (billpay.getPmtype() == 4 || billpay.getPmid() == 1003) {
								if (billpay.getPmtype() == 4) {
									price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
								} else if(billpay.getPmid() == 1003) {
									price += billpay.getFreepay() / 100.0;
								}

							}
						}
					}
					// zero-amount payments are skipped unless the bill itself has no consumption
					if (bill.getTotalconsume() == 0.0 || billpay.getAmount() != 0){
						BillReportPayment billReportPayment = new BillReportPayment();
						billReportPayment.setPmid(billpay.getPmid());
						// A nonzero buluflag marks the payment as manual. Its name gets the
						// translated "(manual)" suffix, which the committype-0 branch does not
						// add.
						if (billpay.getBuluflag()==0){
							billReportPayment.setPmname(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()));
						}else {
							billReportPayment.setPmname(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname())+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(manual)"));
						}
						if (billpay.getPmtype() == 4){
							// Stored-value payments show only the storedpay part as paid. The rest
							// was counted as discount above.
							billReportPayment.setPrice(billpay.getStoredpay()/100.0);
						}else if (billpay.getPmid() == 1003){
							billReportPayment.setPrice(billpay.getAmount()-billpay.getFreepay()/100.0);
						}else {
							billReportPayment.setPrice(billpay.getAmount());
						}
						billReportPayment.setPaymode(billpay.getPaymode());
						// contains relies on BillReportPayment equality. When an equal row already
						// exists, the price is added into every existing row with the same pmid
						// instead of appending a new row.
						if (billReportPayments.contains(billReportPayment)){
							for (BillReportPayment model : billReportPayments) {
								if (model.getPmid() == billReportPayment.getPmid()){
									model.setPrice(billReportPayment.getPrice() + model.getPrice());
								}
							}
						}else {
							billReportPayments.add(billReportPayment);
						}
					}

				}
				billReportBean.setExcellent(price);
				billReportBean.setPaymentList(billReportPayments);
				billReportBean.setInvoiceheader(bill.getInvoiceheader());
				//发票标记
				billReportBean.setInvoiceflag(bill.getInvoiceflag());
				// Formatted to two decimals, for example 12.5 becomes "12.50". String.format uses
				// the default locale, which decides the decimal separator.
				billReportBean.setGrantinvoice(String.format("%.2f",Double.valueOf(bill.getGrantinvoice())));
				billReportBean.setNsrsbh(bill.getNsrsbh());
				billReportBean.setConsumeamount(ComputeUtil.add(billReportBean.getPrice(),billReportBean.getNoconsume()));
				billReportBean.setTotalcollection(totalcollection);
				resultList.add(billReportBean);
			}
		}else if(billReportReq.getCommittype() == 2){
			//未结账
			for (Billlist billlist : billlists) {
				BillReportBean billReportBean = new BillReportBean();
				//拿取它的类型标志
				billReportBean.setNotype(billlist.getNotype()==null?0:billlist.getNotype());
				billReportBean.setFastfoodno(StringUtils.isEmpty(billlist.getFastfoodno())?"":billlist.getFastfoodno());
				billReportBean.setFastfoodno(billlist.getFastfoodno());
				if (com.alibaba.druid.util.StringUtils.isEmpty(billlist.getTablename())){
					billReportBean.setTableno(billlist.getTableno());
				}else {
					billReportBean.setTableno(billlist.getTableno()+"/"+languageDicService.baseDataTranslate(language.getLanguageid(),"table",billlist.getTableid(),billlist.getTablename()));
				}
				billReportBean.setPrice(billlist.getConsume() + billlist.getTeaamount() + billlist.getServiceamount());
				billReportBean.setPricediff(billlist.getPricediff());
				billReportBean.setFreeamount(billlist.getFreeAmount());
				//折扣金额
				billReportBean.setDiscountamount(billlist.getDiscountamount()+billlist.getDandiscountamount());
				billReportBean.setChangeamount(billlist.getPercentchangeamount()+billlist.getChangeamount());
				billReportBean.setNoconsume(billlist.getNoconsume()+billlist.getVouchernoconsume());
				billReportBean.setConsume(billlist.getReceivedprice());
				// Unsettled rows carry no invoice header, a grant invoice of "0.00" and a
				// collected total of 0, since they have no payments.
				billReportBean.setInvoiceheader("");
				//发票标记
				billReportBean.setInvoiceflag(billlist.getInvoiceflag());
				billReportBean.setGrantinvoice(String.format("%.2f",Double.valueOf(0.00)));
				double price = billlist.getFreeAmount() + billlist.getDiscountamount() + billlist.getDandiscountamount() + billlist.getChangeamount() + billlist.getPercentchangeamount()+ billlist.getPricediff() + billlist.getSpecialoffer();
				billReportBean.setExcellent(price);
				billReportBean.setNsrsbh(billlist.getNsrsbh());
				billReportBean.setConsumeamount(ComputeUtil.add(billReportBean.getPrice(),billReportBean.getNoconsume()));
				billReportBean.setTotalcollection(0.00);
				resultList.add(billReportBean);
			}
		}else if (billReportReq.getCommittype() == 0){
			//已结账
			for (Bill bill : bills) {
				BillReportBean billReportBean = new BillReportBean();
				List<Billpay> billpays = new ArrayList<>();
				billpays = billpayDao.getByBillid(bill.getBillid());
				billReportBean.setBillno(bill.getBillno());
				//拿取它的类型标志
				billReportBean.setNotype(bill.getNotype()==null?0:bill.getNotype());
				billReportBean.setFastfoodno(StringUtils.isEmpty(bill.getFastfoodno())?"":bill.getFastfoodno());
				if (com.alibaba.druid.util.StringUtils.isEmpty(bill.getTablename())){
					billReportBean.setTableno(bill.getTableno());
				}else {
					billReportBean.setTableno(bill.getTableno()+"/"+languageDicService.baseDataTranslate(language.getLanguageid(),"table",bill.getTableid(),bill.getTablename()));
				}
				billReportBean.setPrice(bill.getConsume() + bill.getTeaamount() + bill.getServiceamount());
				billReportBean.setPricediff(bill.getPricediff());
				billReportBean.setFreeamount(bill.getFreeAmount());
				//折扣金额
				billReportBean.setDiscountamount(bill.getDiscountamount()+bill.getDandiscountamount());
				billReportBean.setChangeamount(bill.getPercentchangeamount()+bill.getChangeamount());
				billReportBean.setNoconsume(bill.getNoconsume());
				// consume here is shown net of noconsume, unlike committype 1, which uses
				// receivedprice.
				billReportBean.setConsume(bill.getConsume() - bill.getNoconsume());
				List<BillReportPayment> billReportPayments = new ArrayList<>();
				//优惠
				double price = bill.getFreeAmount() + bill.getDiscountamount() + bill.getDandiscountamount() + bill.getChangeamount() + bill.getPricediff();
				totalcollection = 0;//计算实收
				for (Billpay billpay : billpays) {
					totalcollection += billpay.getAmount();
					if (billpay.getPaymode() == 0) {
						if (billpay.getPmtype() == 4) {
							price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
						} else if (billpay.getPmid() == 1003){
							price += billpay.getFreepay() / 100.0;
						}else {
							price += billpay.getAmount();
						}
						// paymode 0 only counts towards the discount, it gets no payment row
						continue;
					} else {
						if (billpay.getPaymode() == 1) {
							if (billpay.getPmtype() == 4 || billpay.getPmid() == 1003) {
								if (billpay.getPmtype() == 4) {
									price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
								}else if (billpay.getPmid() == 1003){
									price += billpay.getFreepay() / 100.0;
								}
							}
						}
					}
					BillReportPayment billReportPayment = new BillReportPayment();
					billReportPayment.setPmid(billpay.getPmid());
					// No manual suffix is added in this branch, whatever buluflag holds.
					billReportPayment.setPmname(languageDicService.baseDataTranslate(language.getLanguageid(), "payment", billpay.getPmid(), billpay.getPmname()));
					if (billpay.getPmtype() == 4){
						billReportPayment.setPrice(billpay.getStoredpay()/100.0);
					}else if (billpay.getPmid() == 1003){
						billReportPayment.setPrice(billpay.getAmount()-billpay.getFreepay()/100.0);
					}else {
						billReportPayment.setPrice(billpay.getAmount());
					}
					billReportPayment.setPaymode(billpay.getPaymode());
					if (billReportPayments.contains(billReportPayment)){
						for (BillReportPayment model : billReportPayments) {
							if (model.getPmid() == billReportPayment.getPmid()){
								model.setPrice(billReportPayment.getPrice() + model.getPrice());
							}
						}
					}else {
						billReportPayments.add(billReportPayment);
					}
				}
				billReportBean.setExcellent(price);
				billReportBean.setPaymentList(billReportPayments);
				billReportBean.setInvoiceheader(bill.getInvoiceheader());
				//发票标记
				billReportBean.setInvoiceflag(bill.getInvoiceflag());
				billReportBean.setGrantinvoice(String.format("%.2f",Double.valueOf(bill.getGrantinvoice())));
				billReportBean.setNsrsbh(bill.getNsrsbh());
				billReportBean.setConsumeamount(ComputeUtil.add(billReportBean.getPrice(),bill.getNoconsume()));
				billReportBean.setTotalcollection(totalcollection);
				resultList.add(billReportBean);
			}
			//未结账
			for (Billlist billlist : billlists) {
				BillReportBean billReportBean = new BillReportBean();
				billReportBean.setBillno(billlist.getBillno());
				//拿取它的类型标志
				billReportBean.setNotype(billlist.getNotype()==null?0:billlist.getNotype());
				billReportBean.setFastfoodno(StringUtils.isEmpty(billlist.getFastfoodno())?"":billlist.getFastfoodno());
				if (com.alibaba.druid.util.StringUtils.isEmpty(billlist.getTablename())){
					billReportBean.setTableno(billlist.getTableno());
				}else {
					billReportBean.setTableno(billlist.getTableno()+"/"+languageDicService.baseDataTranslate(language.getLanguageid(),"table",billlist.getTableid(),billlist.getTablename()));
				}
				// Unsettled rows here use consume alone as price, without tea and service amounts.
				billReportBean.setPrice(billlist.getConsume());
				billReportBean.setPricediff(billlist.getPricediff());
				billReportBean.setFreeamount(billlist.getFreeAmount());
				//折扣金额
				billReportBean.setDiscountamount(billlist.getDiscountamount()+billlist.getDandiscountamount());
				billReportBean.setChangeamount(billlist.getPercentchangeamount()+billlist.getChangeamount());
				billReportBean.setNoconsume(billlist.getNoconsume());
				billReportBean.setConsume(billlist.getConsume() - billlist.getNoconsume());
				billReportBean.setInvoiceheader("");
				//发票标记
				billReportBean.setInvoiceflag(billlist.getInvoiceflag());
				billReportBean.setGrantinvoice(String.format("%.2f",Double.valueOf(0.00)));
				billReportBean.setNsrsbh(billlist.getNsrsbh());
				billReportBean.setConsumeamount(ComputeUtil.add(billlist.getConsume(),billlist.getNoconsume()));
				double price = billlist.getFreeAmount() + billlist.getDiscountamount() + billlist.getDandiscountamount() + billlist.getChangeamount() + billlist.getPricediff();
				billReportBean.setExcellent(price);
				billReportBean.setTotalcollection(0.00);
				resultList.add(billReportBean);
			}
		}
		resultMap.put("code","0");
		resultMap.put("msg", new HashedMap() {
			{put("Successfuloperation!", null);}});
		resultMap.put("list",resultList);
		return resultMap;
	}

}
