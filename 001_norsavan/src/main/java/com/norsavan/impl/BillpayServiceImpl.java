/*
 * Serves the payment lines of bills and builds per-payment-method totals for a shift handover.
 * Most methods pass straight to BillpayDao. searchPage writes paging bounds into the caller's
 * condition map, stores the row count on the pager and then fetches the page. getAmount finds the
 * shift and the operator, then gathers bill payments, membership change amounts, city payments and
 * the shift's withdrawn amount. It merges these by pmid into one list of Billpay entries,
 * translates each method name and wraps the list in a result map with code "0".
 */
package com.norsavan.impl;

import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DataPager;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billshift;
import com.norsavan.model.Payment;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillpayService;
import com.norsavan.service.LanguageDicService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BillpayServiceImpl implements BillpayService {

	/**
	 * Every collaborator is field-injected with required=true, so the bean cannot start unless
	 * each DAO and LanguageDicService is available.
	 */
	@Autowired(required=true)
	private BillpayDao billpayDao;
	
	@Autowired(required=true)
	private BillshiftDao billshiftDao;
	
	@Autowired(required=true)
	private WithdrawmoneyDao withdrawmoneyDao;
	
	@Autowired(required=true)
	private UserinfoDao userinfoDao;
	
	@Autowired(required=true)
	private PaymentDao paymentDao;
	
	@Autowired(required=true)
	private CityPaymentDao cityPaymentDao;

	@Autowired(required=true)
	private MembergradeDao membergradeDao;
	
	@Autowired(required=true)
	private LanguageDicService languageDicService;
	
	@Override
	public Billpay get(int billpayid) {
		return billpayDao.get(billpayid);
	}

	@Override
	public List<Billpay> getByBillid(int billid) {
		return billpayDao.getByBillid(billid);
	}

	@Override
	public List<Bill> getBillByBillid(int billid) {
		return billpayDao.getBillByBillid(billid);
	}

	
	@Override
	public List<Billpay> getAll() {
		return billpayDao.getAll();
	}

	@Override
	public int insert(Billpay billpay) {
		return billpayDao.insert(billpay);
	}

	@Override
	public int insertSelective(Billpay billpay) {
		return billpayDao.insertSelective(billpay);
	}

	@Override
	public int update(Billpay billpay) {
		return billpayDao.update(billpay);
	}

	@Override
	public int updateSelective(Billpay billpay) {
		return billpayDao.updateSelective(billpay);
	}

	/**
	 * REQUIRES_NEW runs the count and the page query in their own transaction and suspends any
	 * transaction the caller already has.
	 */
	@Override
	@Transactional( readOnly = false, propagation = Propagation.REQUIRES_NEW )
	public List<Billpay> searchPage(Map<String, Object> conditions, DataPager pager) {
		// The caller's map is changed in place: rowStart and pageSize come from the pager so the
		// DAO can limit the query.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
        // The count runs on the same conditions before the page query, so the pager holds the
        // total even when the requested page comes back empty.
        int rowCount = billpayDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Billpay> list = billpayDao.searchPage(conditions);
        return list;
	}

	@Override
	public Map<String, Object> getAmount(String epno, int billshiftid,int datatype) throws ParseException {
		Billshift billshift = new Billshift();
		// billshiftid must name an existing shift. Its shift and paydate, together with the
		// operator's epid, form the key map that every query below shares.
		billshift=billshiftDao.get(billshiftid);
		Map<String,Object> resultMap = new HashMap<String,Object>();
		List<Billpay> list = new ArrayList<Billpay>();
		Map<String,Object> map = new HashMap<String,Object>();
		// epno must match a user, since the epid of the result is read directly on the next line.
		Userinfo userinfo=userinfoDao.getByEpno(epno);
		map.put("epid", userinfo.getEpid());
		map.put("shift", billshift.getShift());
		map.put("paydate", billshift.getPaydate());
		// isprintsummary is fixed at 0 while datatype is passed through from the caller. The same
		// map then goes to the withdraw, city payment, bill payment and membership queries.
		map.put("isprintsummary", 0);
		map.put("datatype", datatype);
		//取出当前交班记录中抹零金额
		double drawMoney=withdrawmoneyDao.getMoneyByShift(map);
		List<CityPaymentForShift> cityPayments = cityPaymentDao.getCityPayments(map);
		list = billpayDao.getAmount(map);
		// When bill payments exist, membership level changes are merged into them. When there are
		// none, a separate membership query supplies the starting entries instead.
		if(list!=null && list.size() > 0) {
			List<Map<String, Object>> mgList = membergradeDao.getMemberShipLevelChgByPmid(map);
			if(mgList!=null && mgList.size() > 0){
				for(Map<String, Object> memberchg : mgList){
					boolean flag=false;
					// Only change rows whose chgtype is 1 contribute. Values are read through
					// toString, so each key used must be present and non-null.
					if(1==Integer.parseInt(memberchg.get("chgtype").toString())){
						for(Billpay bp : list){
							// Every entry with the same pmid gets the change amount added, and
							// storedpay grows by that amount times 100. For example, a chgamount
							// of 20.5 adds 2050 to storedpay.
							if(bp.getPmid()==Integer.parseInt(memberchg.get("chgpmid").toString())) {
								bp.setAmount(ComputeUtil.add(bp.getAmount(), Double.parseDouble(memberchg.get("chgamount").toString())));
								bp.setStoredpay((int)ComputeUtil.add(bp.getStoredpay(), ComputeUtil.mul(Double.parseDouble(memberchg.get("chgamount").toString()), 100)));
								flag=true;
							}
						}
						// No entry had this pmid, so a new one is built from the change row's
						// chg-prefixed columns.
						if(!flag) {
							Billpay pay = new Billpay();
							pay.setAmount(Double.parseDouble(memberchg.get("chgamount").toString()));
							pay.setPmname(memberchg.get("chgpmname").toString());
							pay.setPmtype(Integer.parseInt(memberchg.get("chgpmtype").toString()));
							pay.setPmid(Integer.parseInt(memberchg.get("chgpmid").toString()));
							pay.setIsnoshishouflag(Integer.parseInt(memberchg.get("isnoshishouflag").toString()));
							pay.setIsmustinput(Integer.parseInt(memberchg.get("ismustinput").toString()));
							pay.setStoredpay((int) ComputeUtil.mul(Double.parseDouble(memberchg.get("chgamount").toString()), 100));
							list.add(pay);
						}
					}
				}
			}
		}else {
			List<Map<String, Object>> mgList = membergradeDao.getAmount(map);
			if(mgList!=null && mgList.size() > 0){
				for(Map<String, Object> mg : mgList){
					// Here chgtype is compared as a string, and the method columns are read as
					// pmid, pmname and pmtype rather than the chg-prefixed names used in the other
					// branch.
					if("1".equals(mg.get("chgtype").toString())) {
						Billpay pay = new Billpay();
						pay.setPmid(Integer.parseInt(mg.get("pmid").toString()));
						pay.setAmount(Double.parseDouble(mg.get("chgamount").toString()));
						pay.setPmname(mg.get("pmname").toString());
						pay.setPmtype(Integer.parseInt(mg.get("pmtype").toString()));
						pay.setIsnoshishouflag(Integer.parseInt(mg.get("isnoshishouflag").toString()));
						pay.setIsmustinput(Integer.parseInt(mg.get("ismustinput").toString()));
						pay.setStoredpay((int) ComputeUtil.mul(Double.parseDouble(mg.get("chgamount").toString()), 100));
						list.add(pay);
					}
				}
			}
		}
		// Each city payment is added to every entry with an equal pmid, or appended as a new entry
		// when none matches. Objects.equals treats two null pmids as equal.
		for(CityPaymentForShift cityPayment:cityPayments) {
			boolean flag=false;	
			if(list!=null && list.size()!= 0){
			for(Billpay billpay:list) {
				if(Objects.equals(billpay.getPmid(), cityPayment.getPmid())) {
					billpay.setAmount(ComputeUtil.add(billpay.getAmount(), cityPayment.getAmount()));
					//由于数据库存的是整数类型，为避免在对十进制进行存储时出现误差，故将实付金额*100存储（如果小数点后是两位也适用）
					billpay.setStoredpay((int)ComputeUtil.add(billpay.getStoredpay(),ComputeUtil.mul(cityPayment.getAmount(), 100)));
					flag=true;
				}
			}			
			}
			if(!flag) {
				Billpay pay=new Billpay();
				pay.setPmid(cityPayment.getPmid());
				pay.setAmount(cityPayment.getAmount());
				pay.setPmname(cityPayment.getPmname());
				pay.setPmtype(cityPayment.getPmtype());
				// On a new entry, the city payment's paytype fills isnoshishouflag.
				pay.setIsnoshishouflag(cityPayment.getPaytype());
				pay.setIsmustinput(cityPayment.getIsmustinput());
				//由于数据库存的是整数类型，为避免在对十进制进行存储时出现误差，故将实付金额*100存储（如果小数点后是两位也适用）
				pay.setStoredpay((int)ComputeUtil.mul(cityPayment.getAmount(), 100));
				list.add(pay);
			}
		}
		//将抹零金额并入第一个现金支付方式，没有现金支付方式时新增一条
		if(drawMoney!=0) {
			boolean flag = false;
			// Once the flag is set, the loop skips every later entry, so only the first entry with
			// pmtype 1 absorbs drawMoney.
			for(Billpay billpay:list) {
				if(flag) {
					continue;
				}
				if(billpay.getPmtype()!=1) {
					continue;
				}
				flag = true;
				billpay.setAmount(ComputeUtil.add(billpay.getAmount(), drawMoney));
				// storedpay is rebuilt from the new total rather than incremented. An amount of
				// 100 plus a drawMoney of 0.5 gives 100.5, so storedpay becomes the int part of
				// 100.5 times 100, which is 10050.
				billpay.setStoredpay((int)ComputeUtil.mul(billpay.getAmount(), 100));
			}
			if(!flag) {
				// The first payment method of pmtype 1 supplies the new entry's fields. get(0)
				// throws if the DAO returns an empty list.
				Payment payment=(Payment)paymentDao.getPmtype(1).get(0);
				Billpay pay=new Billpay();
				pay.setAmount(drawMoney);
				pay.setPmid(payment.getPmid());
				pay.setPmtype(payment.getPmtype());
				pay.setPmname(payment.getPmname());
				pay.setIsnoshishouflag(payment.getIsnoshishouflag());
				pay.setIsmustinput(payment.getIsmustinput());
				//由于数据库存的是整数类型，为避免在对十进制进行存储时出现误差，故将实付金额*100存储（如果小数点后是两位也适用）
				pay.setStoredpay((int)ComputeUtil.mul(drawMoney, 100));
				list.add(pay);
			}
		}
		if(list!=null && list.size()>0) {
			for(Billpay billpay : list) {
				// Names are translated only after all sources have been merged, so entries
				// appended from any source get the same treatment.
				billpay.setPmname(languageDicService.baseDataTranslate("payment", billpay.getPmid(), billpay.getPmname()));
			}
		}
		resultMap.put("code", "0");
		// The double-brace initializer builds an anonymous HashedMap holding one message key with
		// null arguments. The table-occupation service uses the same shape for its messages.
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		resultMap.put("list", list);
		return resultMap;
	}

	@Override
	public Billpay getBySerialno(String serialno) {
		return billpayDao.getBySerialno(serialno);
	}

	/**
	 * 保存支付接口返回的预支付信息(订单号、金额、支付时间等)
	 */
	@Override
	public void savePrePayInfo(Map<String, Object> saveMap) {
		billpayDao.savePrePayInfo(saveMap);
	}

	/**
	 * 退款/撤销成功后按订单号(orderNo)删除预支付信息
	 */
	@Override
	public void delPrePayInfo(Map<String, Object> delMap) {
		billpayDao.delPrePayInfo(delMap);
	}

	/**
	 * 抖音券撤销核销后按核销id(ext1)和券id(ext2)删除预支付信息
	 */
	@Override
	public void delTikTokPrePayInfo(Map<String, Object> delMap) {
		billpayDao.delTikTokPrePayInfo(delMap);
	}
}
