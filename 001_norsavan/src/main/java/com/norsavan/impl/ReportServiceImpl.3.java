package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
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
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.ReportService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds bill reports from bills, bill lists and their payments, translating table and payment
 * names through the language dictionary.
 */
@Service
public class ReportServiceImpl implements ReportService {

    @Autowired
    private BillDao billDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private CarryOverDateService carryOverDateService;


    /*** 获取账单列表
    *
    *     type			账单查询方式 0:按班次查询账单明细 1:按班次和收银员 2:按营业日 3:按起止时间
    *     committype		统计口径 0、1、2
    * */
    public Map<String, Object> getBillReport(Map<String, Object> reqMap) throws Exception {
        // The request map is bound to BillReportReq; the type field picks the query and committype
        // picks how rows are built.
        BillReportReq billReportReq = new BillReportReq();
        billReportReq = (BillReportReq) Utils.mapToObject(reqMap, billReportReq.getClass());
        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<BillReportBean> resultList = new ArrayList<BillReportBean>();
        // Only query types 1 and 2 put this date into the query.
        String sysdate = carryOverDateService.getDate(3);
        List<Bill> bills = new ArrayList<Bill>();
        List<Billlist> billlists = new ArrayList<Billlist>();
        Map<String, Object> getBillMap = new HashMap<String, Object>();
        getBillMap.put("tableno", billReportReq.getTableno());
        getBillMap.put("billno", billReportReq.getBillno());
        getBillMap.put("memberno", billReportReq.getMemberno());
        getBillMap.put("pmids", billReportReq.getPmids());
        getBillMap.put("blids", billReportReq.getBlids());
        getBillMap.put("dnname", billReportReq.getDnname());
        getBillMap.put("practicename", billReportReq.getPracticename());
        getBillMap.put("businesstype", billReportReq.getBusinesstype());
        getBillMap.put("source", billReportReq.getSource());
        getBillMap.put("invoiceheader", null);
        // An empty shift list is passed as null, so the query sees the same value as when no
        // shifts were sent.
        getBillMap.put("shifts", billReportReq.getShifts() == null ? null : (billReportReq.getShifts().size() == 0 ? null : billReportReq.getShifts()));
        getBillMap.put("dishesid",billReportReq.getDishesid());
        getBillMap.put("dnid",billReportReq.getDnid());
        getBillMap.put("practiceid",billReportReq.getPracticeid());
        getBillMap.put("changnameflag",billReportReq.getChangnameflag());
        // Marks the query as coming from the bill report.
        getBillMap.put("isbillreport" ,1);
        // Type 0 fills only billlists. Types 1 to 3 fill only bills, and only when committype is
        // 1. Any other type loads nothing.
        switch (billReportReq.getType()) {
            case 0:
                getBillMap.put("dishesname", billReportReq.getDishesname());
                billlists = billlistDao.getByShiftPaydate(getBillMap);
                break;
            case 1:
                getBillMap.put("sysdate", sysdate);
                getBillMap.put("shift", billReportReq.getShift());
                if (billReportReq.getCommittype() == 1) {
                    // This needs a user for the given epno, because its epid is read straight away
                    // to filter bills by payer.
                    getBillMap.put("payuser", userinfoDao.getByEpno(billReportReq.getEpno()).getEpid());
                    bills = billDao.getByShiftPaydate(getBillMap);
                }
                break;
            case 2:
                getBillMap.put("sysdate", sysdate);
                getBillMap.put("dishesname", billReportReq.getDishesname());
                if (billReportReq.getCommittype() == 1) {
                    bills = billDao.getByPaydate(getBillMap);
                }
                break;
            case 3:
                getBillMap.put("startdate", billReportReq.getStarttime());
                getBillMap.put("enddate", billReportReq.getEndtime());
                getBillMap.put("dishesname", billReportReq.getDishesname());
                if (billReportReq.getCommittype() == 1) {
                    bills = billDao.getByBetweenPaydate(getBillMap);
                }
                break;
        }

        // With types 1 to 3, a committype other than 1 leaves bills empty, so the code always
        // returns here with an empty list.
        if (billReportReq.getType() != 0 && (null == bills || bills.size() == 0)) {
            resultMap.put("code", "0");
            // This is the same success reply as at the end of the method. The message text is the
            // key and its value is null.
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            resultMap.put("list", resultList);
            return resultMap;
        } else if (billReportReq.getType() == 0 && (null == billlists || billlists.size() == 0)) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            resultMap.put("list", resultList);
            return resultMap;
        }
        // This is declared outside the loops and reset for each bill, so it only ever holds one
        // bill's raw payment total.
        double totalcollection = 0;
        if (billReportReq.getCommittype() == 1) {
            List<Integer> integers = new ArrayList<Integer>();
            // The payment ids are fetched once for all bills, and the same list is set on every
            // row.
            integers = billpayDao.getPmids(bills);
            for (Bill bill : bills) {
                BillReportBean billReportBean = new BillReportBean();
                billReportBean.setPacking(bill.getPacking());
                List<Billpay> billpays = new ArrayList<Billpay>();
                billpays = billpayDao.getByBillid(bill.getBillid());
                billReportBean.setPmlist(integers);
                billReportBean.setBillno(bill.getBillno());
                // A nonzero notype shows the fast-food number as both the table number and the
                // table name. Otherwise the translated name is appended, e.g. "A01/Hall", or the
                // number is shown alone when the name is empty.
                if(bill.getNotype()!=0){
                    billReportBean.setTableno(bill.getFastfoodno());
                    billReportBean.setTablename(bill.getFastfoodno());
                }else {
                    bill.setTablename(languageDicService.baseDataTranslate("table", bill.getTableid(), bill.getTablename()));
                    if (StringUtils.isEmpty(bill.getTablename())) {
                        billReportBean.setTableno(bill.getTableno());
                    } else {
                        billReportBean.setTableno(bill.getTableno() + "/" + bill.getTablename());
                    }
                }
                // The row price is consume plus tea amount plus service amount. Consumeamount
                // later adds noconsume to it.
                billReportBean.setPrice(bill.getConsume() + bill.getTeaamount() + bill.getServiceamount());
                billReportBean.setPricediff(bill.getPricediff());
                billReportBean.setFreeamount(bill.getFreeAmount());
                billReportBean.setDiscountamount(bill.getDiscountamount() + bill.getDandiscountamount());
                billReportBean.setChangeamount(bill.getPercentchangeamount() + bill.getChangeamount());
                billReportBean.setNoconsume(bill.getNoconsume() + bill.getVouchernoconsume());
                billReportBean.setConsume(bill.getReceivedprice());

                // "Excellent" starts as the sum of the bill's concessions, and each payment adds
                // its non-stored part. Storedpay, freepay and storedsalepay are in hundredths. For
                // example, amount 50.0 with storedpay 3000 adds 50 - 30 = 20.
                double price = bill.getFreeAmount() + bill.getDiscountamount() + bill.getDandiscountamount() + bill.getPercentchangeamount()
                        + bill.getChangeamount() + bill.getPricediff()+bill.getSpecialoffer();
                List<BillReportPayment> billReportPayments = new ArrayList<BillReportPayment>();
				totalcollection = 0;
				for (Billpay billpay : billpays) {
					totalcollection += billpay.getAmount();
					// For type-4 or pmid-1 payments with storedpay of 0, nothing is added to
					// "excellent". The row then shows the full amount.
					if (billpay.getPmtype() == 4 || billpay.getPmid() == 1) {
	                    if(billpay.getStoredpay()!=0){
                            price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
                        }
                    } else if (billpay.getPmid() == 1003){
                        price += billpay.getFreepay() / 100.0;
                    }else {
                        price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
                    }
	                // This skip comes after the totals. A zero-amount payment still counts toward
	                // totalcollection and "excellent" but gets no row when the bill has a nonzero
	                // totalconsume.
	                if(bill.getTotalconsume()!=0&&billpay.getAmount() == 0){
	                	continue;
					}
					BillReportPayment billReportPayment = new BillReportPayment();
					billReportPayment.setPmid(billpay.getPmid());
					// This overwrites the name on the Billpay object with the translated one.
					billpay.setPmname(languageDicService.baseDataTranslate("payment", billpay.getPmid(), billpay.getPmname()));
					// A nonzero buluflag adds the localized "Manual" label after the name.
					if (billpay.getBuluflag() == 0) {
						billReportPayment.setPmname(billpay.getPmname());
					} else {
						billReportPayment.setPmname(billpay.getPmname() + "(" +languageDicService.getMessageSourceName("Manual","手动")+")");
					}
					if (billpay.getPmtype() == 4 || billpay.getPmid() == 1) {
						if (billpay.getStoredpay() == 0) {
							billReportPayment.setPrice(billpay.getAmount());
						} else {
							billReportPayment.setPrice(billpay.getStoredpay() / 100.0);
						}
					} else if (billpay.getPmid() == 1003){
						billReportPayment.setPrice(billpay.getStoredsalepay() / 100.0);
					} else {
						billReportPayment.setPrice(billpay.getStoredpay() / 100.0);
					}
					billReportPayment.setPaymode(billpay.getPaymode());
					// A payment that contains() finds already listed is summed into each row with
					// the same pmid instead of being added again.
					if (billReportPayments.contains(billReportPayment)) {
						for (BillReportPayment model : billReportPayments) {
							if (model.getPmid() == billReportPayment.getPmid()) {
								model.setPrice(billReportPayment.getPrice() + model.getPrice());
							}
						}
					} else {
						billReportPayments.add(billReportPayment);
					}
				}
				billReportBean.setExcellent(price);
				billReportBean.setPaymentList(billReportPayments);
				billReportBean.setInvoiceheader(bill.getInvoiceheader());
				billReportBean.setInvoiceflag(bill.getInvoiceflag());
				// Formatted with two decimals, e.g. 12.5 becomes "12.50".
				billReportBean.setGrantinvoice(String.format("%.2f", bill.getGrantinvoice()));
				billReportBean.setNsrsbh(bill.getNsrsbh());
				billReportBean.setConsumeamount(ComputeUtil.add(billReportBean.getPrice(), billReportBean.getNoconsume()));
				billReportBean.setTotalcollection(totalcollection);
				billReportBean.setNotype(bill.getNotype());
				resultList.add(billReportBean);
			}
		} else if (billReportReq.getCommittype() == 2) {
            for (Billlist billlist : billlists) {
                BillReportBean billReportBean = new BillReportBean();
                billReportBean.setBillno(billlist.getBillno());
                billReportBean.setPacking(billlist.getPacking());
                if(billlist.getNotype()!=0){
                    billReportBean.setTableno(billlist.getFastfoodno());
                    billReportBean.setTablename(billlist.getFastfoodno());
                }else {
                    billlist.setTablename(languageDicService.baseDataTranslate("table", billlist.getTableid(), billlist.getTablename()));
                    if (StringUtils.isEmpty(billlist.getTablename())) {
                        billReportBean.setTableno(billlist.getTableno());
                    } else {
                        billReportBean.setTableno(billlist.getTableno() + "/" + billlist.getTablename());
                    }
                }
                // Unlike the committype 0 bill-list rows, this price includes tea and service
                // amounts.
                billReportBean.setPrice(billlist.getConsume() + billlist.getTeaamount() + billlist.getServiceamount());
                billReportBean.setPricediff(billlist.getPricediff());
                billReportBean.setFreeamount(billlist.getFreeAmount());
                billReportBean.setDiscountamount(billlist.getDiscountamount() + billlist.getDandiscountamount());
                billReportBean.setChangeamount(billlist.getPercentchangeamount() + billlist.getChangeamount());
                // Voucher noconsume is included here but left out under committype 0.
                billReportBean.setNoconsume(billlist.getNoconsume() + billlist.getVouchernoconsume());
                billReportBean.setConsume(billlist.getReceivedprice());
                billReportBean.setInvoiceheader("");
                billReportBean.setInvoiceflag(billlist.getInvoiceflag());
                billReportBean.setGrantinvoice(String.format("%.2f", 0.0));
                double price = billlist.getFreeAmount() + billlist.getDiscountamount() + billlist.getDandiscountamount()
                        + billlist.getChangeamount() + billlist.getPercentchangeamount() + billlist.getPricediff()+billlist.getSpecialoffer();
                billReportBean.setExcellent(price);
                billReportBean.setNsrsbh(billlist.getNsrsbh());
				billReportBean.setConsumeamount(ComputeUtil.add(billReportBean.getPrice(), billReportBean.getNoconsume()));
				billReportBean.setTotalcollection(0.0);
				billReportBean.setNotype(billlist.getNotype());
				resultList.add(billReportBean);
            }
        } else if (billReportReq.getCommittype() == 0) {
            for (Bill bill : bills) {
                BillReportBean billReportBean = new BillReportBean();
                List<Billpay> billpays = new ArrayList<Billpay>();
                billpays = billpayDao.getByBillid(bill.getBillid());
                billReportBean.setPacking(bill.getPacking());
                billReportBean.setBillno(bill.getBillno());
                if(bill.getNotype()!=0){
                    billReportBean.setTableno(bill.getFastfoodno());
                    billReportBean.setTablename(bill.getFastfoodno());
                }else {
                    bill.setTablename(languageDicService.baseDataTranslate("table", bill.getTableid(), bill.getTablename()));
                    if (StringUtils.isEmpty(bill.getTablename())) {
                        billReportBean.setTableno(bill.getTableno());
                    } else {
                        billReportBean.setTableno(bill.getTableno() + "/" + bill.getTablename());
                    }
                }
                billReportBean.setPrice(bill.getConsume() + bill.getTeaamount() + bill.getServiceamount());
                billReportBean.setPricediff(bill.getPricediff());
                billReportBean.setFreeamount(bill.getFreeAmount());
                billReportBean.setDiscountamount(bill.getDiscountamount() + bill.getDandiscountamount());
                billReportBean.setChangeamount(bill.getPercentchangeamount() + bill.getChangeamount());
                billReportBean.setNoconsume(bill.getNoconsume());
                billReportBean.setConsume(bill.getConsume() - bill.getNoconsume());
                List<BillReportPayment> billReportPayments = new ArrayList<BillReportPayment>();
                // Under committype 0, "excellent" leaves out percentchangeamount and specialoffer.
                double price = bill.getFreeAmount() + bill.getDiscountamount() + bill.getDandiscountamount()
                        + bill.getChangeamount() + bill.getPricediff();
				totalcollection = 0;
				for (Billpay billpay : billpays) {
					totalcollection += billpay.getAmount();
					if (billpay.getPmtype() == 4 || billpay.getPmid() == 1) {
	                    if(billpay.getStoredpay()!=0){
                            price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
                        }
                    } else if (billpay.getPmid() == 1003){
                        price += billpay.getFreepay() / 100.0;
                    }else {
                        price += billpay.getAmount() - billpay.getStoredpay() / 100.0;
                    }
					BillReportPayment billReportPayment = new BillReportPayment();
					billReportPayment.setPmid(billpay.getPmid());
					// Under committype 0, payment names are not translated, get no manual label
					// and zero-amount payments are never skipped.
					billReportPayment.setPmname(billpay.getPmname());
					if (billpay.getPmtype() == 4 || billpay.getPmid() == 1) {
						if (billpay.getStoredpay() == 0) {
							billReportPayment.setPrice(billpay.getAmount());
						} else {
							billReportPayment.setPrice(billpay.getStoredpay() / 100.0);
						}
					}  else if (billpay.getPmid() == 1003){
						billReportPayment.setPrice(billpay.getStoredsalepay() / 100.0);
					} else {
						billReportPayment.setPrice(billpay.getStoredpay() / 100.0);
					}
					billReportPayment.setPaymode(billpay.getPaymode());
					if (billReportPayments.contains(billReportPayment)) {
						for (BillReportPayment model : billReportPayments) {
							if (model.getPmid() == billReportPayment.getPmid()) {
								model.setPrice(billReportPayment.getPrice() + model.getPrice());
							}
						}
					} else {
						billReportPayments.add(billReportPayment);
					}
				}
				billReportBean.setExcellent(price);
				billReportBean.setPaymentList(billReportPayments);
				billReportBean.setInvoiceheader(bill.getInvoiceheader());
				billReportBean.setInvoiceflag(bill.getInvoiceflag());
				billReportBean.setGrantinvoice(String.format("%.2f", bill.getGrantinvoice()));
				billReportBean.setNsrsbh(bill.getNsrsbh());
				// This uses the bill's own noconsume, which is the same value the row holds under
				// committype 0.
				billReportBean.setConsumeamount(ComputeUtil.add(billReportBean.getPrice(), bill.getNoconsume()));
				billReportBean.setTotalcollection(totalcollection);
				billReportBean.setNotype(bill.getNotype());
				resultList.add(billReportBean);
            }
            for (Billlist billlist : billlists) {
                BillReportBean billReportBean = new BillReportBean();
                billReportBean.setPacking(billlist.getPacking());
                billReportBean.setBillno(billlist.getBillno());
                if(billlist.getNotype()!=0){
                    billReportBean.setTableno(billlist.getFastfoodno());
                    billReportBean.setTablename(billlist.getFastfoodno());
                }else {
                    billlist.setTablename(languageDicService.baseDataTranslate("table", billlist.getTableid(), billlist.getTablename()));
                    if (StringUtils.isEmpty(billlist.getTablename())) {
                        billReportBean.setTableno(billlist.getTableno());
                    } else {
                        billReportBean.setTableno(billlist.getTableno() + "/" + billlist.getTablename());
                    }
                }
                // The bill-list price here is consume alone, without tea or service amounts.
                billReportBean.setPrice(billlist.getConsume());
                billReportBean.setPricediff(billlist.getPricediff());
                billReportBean.setFreeamount(billlist.getFreeAmount());
                billReportBean.setDiscountamount(billlist.getDiscountamount() + billlist.getDandiscountamount());
                billReportBean.setChangeamount(billlist.getPercentchangeamount() + billlist.getChangeamount());
                billReportBean.setNoconsume(billlist.getNoconsume());
                billReportBean.setConsume(billlist.getConsume() - billlist.getNoconsume());
                billReportBean.setInvoiceheader("");
                billReportBean.setInvoiceflag(billlist.getInvoiceflag());
                billReportBean.setGrantinvoice(String.format("%.2f", 0.0));
                billReportBean.setNsrsbh(billlist.getNsrsbh());
                billReportBean.setConsumeamount(ComputeUtil.add(billlist.getConsume(), billlist.getNoconsume()));
                double price = billlist.getFreeAmount() + billlist.getDiscountamount() + billlist.getDandiscountamount()
                        + billlist.getChangeamount() + billlist.getPricediff();
                billReportBean.setExcellent(price);
				billReportBean.setTotalcollection(0.0);
				billReportBean.setNotype(billlist.getNotype());
				resultList.add(billReportBean);
            }
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resultMap.put("list", resultList);
        return resultMap;
    }

}
