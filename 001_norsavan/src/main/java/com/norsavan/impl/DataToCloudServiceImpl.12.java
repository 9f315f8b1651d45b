package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.model.Bill;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Shbillbackdetailed;
import com.norsavan.model.ShbilldetailedMember;
import com.norsavan.model.ShbilldetailedtpInfo;
import com.norsavan.model.Shbilldetailedtps;
import com.norsavan.model.Shbillfreedetailed;
import com.norsavan.service.DataToCloudService;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Builds the upload records for returned, free, member-priced and topping bill details from local
 * rows. Each getter returns a new list, which is empty when its source list is empty.
 */
@Service
public class DataToCloudServiceImpl implements DataToCloudService {
    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

	private List<Shbillbackdetailed> getShBillbackdetaileds(List<Billbackdetailed> billbackdetaileds,List<Bill> bills,List<Billrecove> billrecoves,List<Billdetailed> billdetaileds,List<Billdetailedtps> billdetailedtpss,List<Billdetailedkds> billdetailedskds){
		List<Shbillbackdetailed> shbillbackdetaileds = new ArrayList<Shbillbackdetailed>();
		if(!Utils.isListNull(billbackdetaileds)){
			for (Billbackdetailed billbackdetailed : billbackdetaileds) {
				//套餐换菜产生的退菜记录不传到云端
				if("套餐换菜".equals(billbackdetailed.getRemark())|| "套餐換菜".equals(billbackdetailed.getRemark()) || "Set menu dishes change".equals(billbackdetailed.getRemark())){
					logger.info("套餐换菜生成的退菜记录不传到云端");
					continue;
				}
				boolean kdsflag = false;
				Shbillbackdetailed shbillbackdetailed = new Shbillbackdetailed();
				BeanUtils.copyProperties(billbackdetailed, shbillbackdetailed);
				if(!Utils.isListNull(billdetaileds)){
					// Only the first detail whose id matches the involved id is used. When none
					// matches, billid, paydate, dish fields and dishesamount keep what
					// copyProperties gave them.
					forall1:for (Billdetailed billdetailed : billdetaileds) {
						if(billbackdetailed.getBilldetailedinvolveid().equals(billdetailed.getBilldetailedid())){
							shbillbackdetailed.setBillid(billdetailed.getBillid());
							if(!Utils.isListNull(bills)){
								for (Bill bill : bills) {
									if(bill.getBillid().equals(shbillbackdetailed.getBillid())){
										// Paydate is sent as a formatted ymd string. The member
										// path below passes the Date unchanged.
										shbillbackdetailed.setPaydate(DateFormatThreadLocal.ymd.get().format(bill.getPaydate()));
										break;
									}
								}
							}
							shbillbackdetailed.setDishesid(billdetailed.getDishesid());
							shbillbackdetailed.setDnid(billdetailed.getDnid());
							shbillbackdetailed.setRcid(billdetailed.getRcid());
							shbillbackdetailed.setPracticeid(billdetailed.getPracticeid());
							shbillbackdetailed.setDishesname(billdetailed.getDishesname());
							shbillbackdetailed.setIsnoweighing(billdetailed.getIsnoweighing());
							shbillbackdetailed.setWeighdnid(billdetailed.getWeighdnid());
							shbillbackdetailed.setChangnameflag(billdetailed.getChangnameflag());
							shbillbackdetailed.setSendtime(billdetailed.getSendtime());
							shbillbackdetailed.setCdid(billdetailed.getCdid());
							shbillbackdetailed.setPackageflag(billdetailed.getPackageflag());
							shbillbackdetailed.setPackageitemid(billdetailed.getPackageitemid());

							//如线上出单出过，则不再取线下出单时间
							if(!Utils.isListNull(billdetailedskds)){
								for (Billdetailedkds billdetailedkds : billdetailedskds) {
									// Only the first KDS row that was served (iskdsserve 1) is
									// used. Finding it suppresses the MPOS end time below.
									if(billdetailedkds.getBilldetailedid().equals(shbillbackdetailed.getBilldetailedinvolveid())
											&& billdetailedkds.getIskdsserve() == 1){
										try {
											if(billbackdetailed.getDbacktime().after(DateFormatThreadLocal.ymdhms.get().parse(billdetailedkds.getKdsrunnerstart()))){
												billdetailedkds.setKdsrunnerstart(billdetailedkds.getKdsrunnerstart());
											}
										} catch (ParseException e) {
											e.printStackTrace();
										}
										kdsflag = true;
										break ;
									}
								}
							}
							// The MPOS runner end time is copied only when no served KDS record
							// exists for this dish and the return happened after that time.
							if(!kdsflag && shbillbackdetailed.getDbacktime() != null && billdetailed.getMposrunnerend() != null && shbillbackdetailed.getDbacktime().after(billdetailed.getMposrunnerend())){
								shbillbackdetailed.setMposrunnerend(billdetailed.getMposrunnerend());
							}
							//退菜金额提成传到云端时全置为负值
							if(shbillbackdetailed.getPackageflag() == 0){//非套餐子菜
								if(!StringUtils.isEmpty(shbillbackdetailed.getPackageitemid())){
									// A package child line is its price × count plus its weighing
									// surcharge. Practice charges are not included here.
									shbillbackdetailed.setDishesamount(-ComputeUtil.add(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCount()), billdetailed.getWeightpricea()));
								}else{
									// Weighed items count czcount instead of count, and
									// practicetype chooses the multiplier for the practice charge.
									// With pricea 10, count 2, practiceamount 1 and practicetype
									// 0, the amount is -(20 + 2) = -22.
									shbillbackdetailed.setDishesamount(-ComputeUtil.add(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getIsnoweighing() == 0?billdetailed.getCount():billdetailed.getCzcount()), ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getPracticetype() == 0?billdetailed.getCount():billdetailed.getCzcount())));
								}
							}else{//套餐主菜
								// A package main line carries no price of its own. Its amount is
								// the sum of every detail whose packageitemid points at it.
								double dishesamount = 0;
								for (Billdetailed item : billdetaileds) {
									if(item.getPackageitemid().equals(shbillbackdetailed.getBilldetailedinvolveid())){
										dishesamount = ComputeUtil.add(dishesamount, ComputeUtil.add(ComputeUtil.mul(item.getPricea(), item.getCount()), item.getWeightpricea()));
									}
								}
								shbillbackdetailed.setDishesamount(-dishesamount);
							}
							
							break forall1;
						}
					}
				}
				// Tpamount is only set when topping rows exist. Otherwise it keeps the value
				// copied from the source.
				if(!Utils.isListNull(billdetailedtpss)){
					double tpamount = 0;
					// For an ordinary dish, the topping total is the toppings attached directly to
					// it. For a package, it is the toppings of its child lines flagged toppingflag
					// 1. The total is stored negated, like the dish amount.
					if(shbillbackdetailed.getPackageflag() == 0){//非套餐
						for (Billdetailedtps billdetailedtps : billdetailedtpss) {
							if(shbillbackdetailed.getBilldetailedinvolveid().equals(billdetailedtps.getBilldetailedid())){
								tpamount = ComputeUtil.add(tpamount, billdetailedtps.getTpreceivableamount());
							}
						}
					}else if(!Utils.isListNull(billdetaileds)){//套餐
						List<Billdetailed> packitems = billdetaileds.stream().filter(p->p.getPackageitemid().equals(shbillbackdetailed.getBilldetailedinvolveid()) && p.getToppingflag() == 1).collect(Collectors.toList());
						for (Billdetailed billdetailed : packitems) {
							for (Billdetailedtps billdetailedtps : billdetailedtpss) {
								if(billdetailed.getBilldetailedid().equals(billdetailedtps.getBilldetailedid())){
									tpamount = ComputeUtil.add(tpamount, billdetailedtps.getTpreceivableamount());
								}
							}
						}
					}
					shbillbackdetailed.setTpamount(-tpamount);
				}
				
				//设置最早接受通知时间
				if(!Utils.isListNull(billrecoves)){
					// Keeps the earliest recovetime among type 0 records for the same bill, or
					// null when there is none.
					List<Billrecove> billrecoveList = billrecoves.stream().filter(b->b.getBillid().equals(shbillbackdetailed.getBillid()) && b.getType() == 0).sorted(Comparator.comparing(Billrecove::getRecovetime)).collect(Collectors.toList());
					shbillbackdetailed.setRecovetime(!Utils.isListNull(billrecoveList)?billrecoveList.get(0).getRecovetime():null);
				}
				
				shbillbackdetaileds.add(shbillbackdetailed);
			}
		}
		return shbillbackdetaileds;
	}
	
	
	/**
	 * @Description: 免单详情
	 */
	private List<Shbillfreedetailed> getShBillfreedetaileds(List<Billfreedetailed> billfreedetaileds,List<Bill> bills,List<Billdetailed> billdetaileds){
		List<Shbillfreedetailed> shbillfreedetaileds = new ArrayList<Shbillfreedetailed>();
		if (!Utils.isListNull(billfreedetaileds)) {
			for (Billfreedetailed billfreedetailed : billfreedetaileds) {
				Shbillfreedetailed shbillfreedetailed = new Shbillfreedetailed();
				BeanUtils.copyProperties(billfreedetailed, shbillfreedetailed);
				if(!Utils.isListNull(billdetaileds)){
					forall2:for (Billdetailed billdetailed : billdetaileds) {
						if(billfreedetailed.getBilldetailedid().equals(billdetailed.getBilldetailedid())){
							shbillfreedetailed.setBillid(billdetailed.getBillid());
							if(!Utils.isListNull(bills)){
								for (Bill bill : bills) {
									if(bill.getBillid().equals(shbillfreedetailed.getBillid())){
										shbillfreedetailed.setPaydate(DateFormatThreadLocal.ymd.get().format(bill.getPaydate()));
										break ;
									}
								}
							}
							shbillfreedetailed.setCzcount(billdetailed.getCzcount());
							shbillfreedetailed.setDishesid(billdetailed.getDishesid());
							shbillfreedetailed.setDnid(billdetailed.getDnid());
							shbillfreedetailed.setRcid(billdetailed.getRcid());
							shbillfreedetailed.setPracticeid(billdetailed.getPracticeid());
							shbillfreedetailed.setDishesname(billdetailed.getDishesname());
							shbillfreedetailed.setIsnoweighing(billdetailed.getIsnoweighing());
							shbillfreedetailed.setWeighdnid(billdetailed.getWeighdnid());
							shbillfreedetailed.setChangnameflag(billdetailed.getChangnameflag());
							shbillfreedetailed.setSendtime(billdetailed.getSendtime());
							shbillfreedetailed.setCdid(billdetailed.getCdid());
							shbillfreedetailed.setPackageflag(billdetailed.getPackageflag());
							shbillfreedetailed.setPackageitemid(billdetailed.getPackageitemid());
							
							if(shbillfreedetailed.getPackageflag() == 0){//非套餐子菜
								if(!StringUtils.isEmpty(shbillfreedetailed.getPackageitemid())){
									// Unlike return rows, free-dish amounts keep a positive sign.
									shbillfreedetailed.setDishesamount(ComputeUtil.add(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCount()), billdetailed.getWeightpricea()));
								}else{
									shbillfreedetailed.setDishesamount(ComputeUtil.add(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getIsnoweighing() == 0?billdetailed.getCount():billdetailed.getCzcount()), ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getPracticetype() == 0?billdetailed.getCount():billdetailed.getCzcount())));
								}
							}else{//套餐主菜
								double dishesamount = 0;
								for (Billdetailed item : billdetaileds) {
									// For a package main line, its child lines are matched by this
									// detail's own id, not by an involved id.
									if(item.getPackageitemid().equals(shbillfreedetailed.getBilldetailedid())){
										dishesamount = ComputeUtil.add(dishesamount, ComputeUtil.add(ComputeUtil.mul(item.getPricea(), item.getCount()), item.getWeightpricea()));
									}
								}
								shbillfreedetailed.setDishesamount(dishesamount);
							}
							break forall2;
						}
					}
				}
				shbillfreedetaileds.add(shbillfreedetailed);
			}
		
		}
		return shbillfreedetaileds;
	}
	
	/**
	 * @Description: 获取会员优惠详情
	 */
	private List<ShbilldetailedMember> getShbilldetailedMember(List<BilldetailedMember> billdetailedMembers,List<Bill> bills,List<Billdetailed> billdetaileds,List<Billpay> billpays){
		List<ShbilldetailedMember> shbilldetailedMembers = new ArrayList<ShbilldetailedMember>();
		if (!Utils.isListNull(billdetailedMembers)) {
			for (BilldetailedMember billdetailedMember : billdetailedMembers) {
				ShbilldetailedMember shbilldetailedMember = new ShbilldetailedMember();
				BeanUtils.copyProperties(billdetailedMember, shbilldetailedMember);
				int benefitflag = 0;
				// If no rule below matches, the item is sent with benefitflag 0 and both amounts
				// 0.
				double benefitamount =0, freebillamount =0;
				if(!Utils.isListNull(billdetaileds)){
					for (Billdetailed billdetailed : billdetaileds) {
						// Every matching detail is applied in turn, so the last match decides
						// dnid, rcid, name and send time.
						if(billdetailedMember.getBilldetailedid().equals(billdetailed.getBilldetailedid())){
							shbilldetailedMember.setDnid(billdetailed.getDnid());
							shbilldetailedMember.setRcid(billdetailed.getRcid());
							shbilldetailedMember.setDishesname(billdetailed.getDishesname());
							shbilldetailedMember.setSendtime(billdetailed.getSendtime());
						}
					}
				}
					
				// The base amount uses the list price pricea. Special-price benefits are measured
				// against it.
				double dishesamount = ComputeUtil.mul(shbilldetailedMember.getPricea(), shbilldetailedMember.getMembernum());
				if(!Utils.isListNull(bills)){
					forall2:for (Bill bill : bills) {
						if(bill.getBillid().equals(shbilldetailedMember.getBillid())){
							shbilldetailedMember.setPaydate(bill.getPaydate());
							// The bill-level discount type sets the starting flag. The labeled
							// break stops at the first bill with the same id.
							if(bill.getDstype() == 1){
								benefitflag = 4;
								benefitamount = ComputeUtil.mul(ComputeUtil.mul(shbilldetailedMember.getPricea(), shbilldetailedMember.getMembernum()),(100 - shbilldetailedMember.getDiscount())/100);
							}
							if(bill.getDstype() == 3){
								benefitflag = 6;
								benefitamount = ComputeUtil.add(ComputeUtil.mul(ComputeUtil.sub(shbilldetailedMember.getPricea(), shbilldetailedMember.getPrice()), shbilldetailedMember.getMembernum()),ComputeUtil.mul(ComputeUtil.mul(shbilldetailedMember.getPrice(),(100 - shbilldetailedMember.getDiscount())/100), shbilldetailedMember.getMembernum()));
							}
							if(bill.getDstype() == 2){
								benefitflag = 5;
								benefitamount = shbilldetailedMember.getFullcutprice();
							}
							break forall2;
						}
					}
				}
				// The per-item flags below override the bill-level discount type chosen above, so
				// their order sets the precedence.
				if(shbilldetailedMember.getFreeflag() == 1){
					benefitflag = 1;
					benefitamount = dishesamount;
				}
				if(shbilldetailedMember.getDandiscountflag() == 1){
					benefitflag = 2;
					benefitamount = ComputeUtil.mul(dishesamount,(100 - shbilldetailedMember.getDiscount())/100);
				}
				if(shbilldetailedMember.getFullcutflag() == 1){
					benefitflag = 5;
					benefitamount = shbilldetailedMember.getFullcutprice();
				}
				// Applies only when no discount is set (100) and the member price differs from the
				// list price. With pricea 30, price 25 and membernum 2, the benefit is 60 - 50 =
				// 10.
				if(shbilldetailedMember.getSpecialoffer() != 1 && shbilldetailedMember.getDiscount() == 100 && ComputeUtil.sub(shbilldetailedMember.getPricea(), shbilldetailedMember.getPrice()) != 0){
					benefitflag = 6;
					benefitamount = ComputeUtil.sub(dishesamount, ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()));
				}
				// Special-offer and member-special-offer items override every flag set above with
				// 7. Because each check reassigns the flag and amount, the last matching check
				// wins.
				if(shbilldetailedMember.getSpecialoffer() == 1 || shbilldetailedMember.getMemberspecialoffer() == 1){//特价菜或会员特价菜
					benefitflag = 7;
					benefitamount = ComputeUtil.sub(dishesamount, ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()));
				}
				//免单时计算被免单的金额
				if(!Utils.isListNull(billpays) && billpays.stream().filter(p->p.getBillid().equals(shbilldetailedMember.getBillid()) && p.getPmid() == 6).count() > 0) {
					// The free-bill amount is only worked out when the bill has a payment with
					// pmid 6 and the item itself is not already free. With a full-cut item priced
					// 25, membernum 2 and fullcutprice 10, it is 50 - 10 = 40.
					if(shbilldetailedMember.getFreeflag() == 0) {
						if(shbilldetailedMember.getFullcutflag() == 1) {//满减优惠
							freebillamount = ComputeUtil.sub(ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()), shbilldetailedMember.getFullcutprice());
						}else {//折扣
							freebillamount = ComputeUtil.sub(ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()),ComputeUtil.mul(ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()),ComputeUtil.sub(100, shbilldetailedMember.getDiscount())/100));
						}
					}
				}
				
				shbilldetailedMember.setBenefitflag(benefitflag);
				shbilldetailedMember.setBenefitamount(benefitamount);
				shbilldetailedMember.setFreebillamount(freebillamount);
				shbilldetailedMembers.add(shbilldetailedMember);
			}
		}
		return shbilldetailedMembers;
	}
	
	/**
	 * @Description: 获取加料详情
	 */
	private List<Shbilldetailedtps> getShbilldetailedtpss(List<Billdetailedtps> billdetailedtpss,List<Billpay> billpays){
		List<Shbilldetailedtps> shbilldetailedtpss = new ArrayList<Shbilldetailedtps>();
		if (!Utils.isListNull(billdetailedtpss)) {
			for (Billdetailedtps billdetailedtps : billdetailedtpss) {
				Shbilldetailedtps shbilldetailedtps = new Shbilldetailedtps();
				BeanUtils.copyProperties(billdetailedtps, shbilldetailedtps);
				double freebillamount = 0;
				//免单时计算被免单的金额
				if(!Utils.isListNull(billpays) && billpays.stream().filter(p->p.getBillid().equals(shbilldetailedtps.getBillid()) && p.getPmid() == 6).count() > 0) {
					if(shbilldetailedtps.getBenefitflag() == 0) {
						freebillamount = ComputeUtil.sub(ComputeUtil.mul(shbilldetailedtps.getTpprice(), shbilldetailedtps.getCount()), shbilldetailedtps.getBenefitamount());
					}
				}
				
				shbilldetailedtps.setFreebillamount(freebillamount);
				shbilldetailedtpss.add(shbilldetailedtps);
			}
		}
		return shbilldetailedtpss;
	}
	
	/**
	 * @Description: 获取加料详情信息
	 */
	private List<ShbilldetailedtpInfo> getShbilldetailedtpInfos(List<BilldetailedtpInfo> billdetailedtpInfos,List<Billpay> billpays){
		List<ShbilldetailedtpInfo> shbilldetailedtpss = new ArrayList<ShbilldetailedtpInfo>();
		if (!Utils.isListNull(billdetailedtpInfos)) {
			for (BilldetailedtpInfo billdetailedtpInfo : billdetailedtpInfos) {
				ShbilldetailedtpInfo shbilldetailedtpInfo = new ShbilldetailedtpInfo();
				BeanUtils.copyProperties(billdetailedtpInfo, shbilldetailedtpInfo);
				//免单时计算被免单的金额
				if(!Utils.isListNull(billpays) && billpays.stream().filter(p->p.getBillid().equals(shbilldetailedtpInfo.getBillid()) && p.getPmid() == 6).count() > 0) {
					// Topping info rows that are already free keep the freebillamount copied from
					// the source. Otherwise it is price minus benefitamount.
					if(shbilldetailedtpInfo.getIsfree() == 0) {
						shbilldetailedtpInfo.setFreebillamount(ComputeUtil.sub(shbilldetailedtpInfo.getPrice(), shbilldetailedtpInfo.getBenefitamount()));
					}
				}
				
				shbilldetailedtpss.add(shbilldetailedtpInfo);
			}
		}
		return shbilldetailedtpss;
	}
}
