package com.norsavan.impl;

import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Payment;
import com.norsavan.service.PrintCashierTaskService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService{
	@Autowired
	private PaymentDao paymentDao;
	@Autowired
	private BillDao billDao;
	
	/**
	 * 得到优惠信息
	 * @param shift
	 * @param shiftPriceBeans 支付信息
	 * @param userMap
	 * @param isprintsummary
	 * @param datatype 为空时按0处理
	 * @return preferential、preferential58 优惠汇总
	 */	
	private Map<String,String> getPreferentialInfo(Billshift shift, List<ShiftPriceBean> shiftPriceBeans, Map<String, List<Integer>> userMap, int isprintsummary, Integer datatype){
		int size = 40;
		int size58 = 32;
		StringBuffer preferential = new StringBuffer();//优惠汇总
		StringBuffer preferential58 = new StringBuffer();//优惠汇总
		Map<String,Object> jMap = new HashMap<String, Object>();
		jMap.put("paydate", shift.getPaydate());
		jMap.put("payshift", shift.getShift());
		jMap.put("payuser", shift.getUseepid());
		jMap.put("usershiftList", userMap);
		jMap.put("isprintsummary", isprintsummary);
		jMap.put("datatype", datatype == null?0:datatype);
		// The result is dereferenced straight away, so a null from the DAO throws
		// NullPointerException at the first check.
		ShiftPriceBean shiftPriceBean = billDao.getDiscountForShiftReport(jMap);
		//特价优惠
		if(shiftPriceBean.getSpecialoffer() != 0){
			preferential.append("特价优惠");
			String blankStr = ComputeUtil.getBlank("特价优惠"+String.format("%.2f", shiftPriceBean.getSpecialoffer()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getSpecialoffer())+"\r\n");
			
			preferential58.append("特价优惠");
			blankStr = ComputeUtil.getBlank("特价优惠"+String.format("%.2f", shiftPriceBean.getSpecialoffer()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getSpecialoffer())+"\r\n");
		}	
		//赠送
		if(shiftPriceBean.getFreeAmount() != 0){
			preferential.append("赠送");
			String blankStr = ComputeUtil.getBlank("赠送"+String.format("%.2f", shiftPriceBean.getFreeAmount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getFreeAmount())+"\r\n");
			
			preferential58.append("赠送");
			blankStr = ComputeUtil.getBlank("赠送"+String.format("%.2f", shiftPriceBean.getFreeAmount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getFreeAmount())+"\r\n");
		}
		//单品折扣
		if(shiftPriceBean.getDanDiscountAmount() != 0){
			preferential.append("单品折扣");
			String blankStr = ComputeUtil.getBlank("单品折扣"+String.format("%.2f", shiftPriceBean.getDanDiscountAmount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getDanDiscountAmount())+"\r\n");
			
			preferential58.append("单品折扣");
			blankStr = ComputeUtil.getBlank("单品折扣"+String.format("%.2f", shiftPriceBean.getDanDiscountAmount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getDanDiscountAmount())+"\r\n");
		}
		//会员价优惠
		if(shiftPriceBean.getPriceDiff() != 0){
			preferential.append("会员价优惠");
			String blankStr = ComputeUtil.getBlank("会员价优惠"+String.format("%.2f", shiftPriceBean.getPriceDiff()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getPriceDiff())+"\r\n");
			
			preferential58.append("会员价优惠");
			blankStr = ComputeUtil.getBlank("会员价优惠"+String.format("%.2f", shiftPriceBean.getPriceDiff()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getPriceDiff())+"\r\n");
		}
		//订单折扣
		if(shiftPriceBean.getDiscountAmount1() != 0){
			preferential.append("订单折扣");
			String blankStr = ComputeUtil.getBlank("订单折扣"+String.format("%.2f", shiftPriceBean.getDiscountAmount1()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getDiscountAmount1())+"\r\n");
			
			preferential58.append("订单折扣");
			blankStr = ComputeUtil.getBlank("订单折扣"+String.format("%.2f", shiftPriceBean.getDiscountAmount1()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getDiscountAmount1())+"\r\n");
		}
		//满减优惠
		if(shiftPriceBean.getDiscountAmount2() != 0){
			preferential.append("满减优惠");
			String blankStr = ComputeUtil.getBlank("满减优惠"+String.format("%.2f", shiftPriceBean.getDiscountAmount2()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getDiscountAmount2())+"\r\n");
			
			preferential58.append("满减优惠");
			blankStr = ComputeUtil.getBlank("满减优惠"+String.format("%.2f", shiftPriceBean.getDiscountAmount2()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getDiscountAmount2())+"\r\n");
		}
		//抹零
		if(shiftPriceBean.getChangeAmount() != 0){
			preferential.append("抹零");
			String blankStr = ComputeUtil.getBlank("抹零"+String.format("%.2f", shiftPriceBean.getChangeAmount()), size);
			preferential.append(blankStr);
			preferential.append(String.format("%.2f", shiftPriceBean.getChangeAmount())+"\r\n");
			
			preferential58.append("抹零");
			blankStr = ComputeUtil.getBlank("抹零"+String.format("%.2f", shiftPriceBean.getChangeAmount()), size58);
			preferential58.append(blankStr);
			preferential58.append(String.format("%.2f", shiftPriceBean.getChangeAmount())+"\r\n");
		}
		//支付方式中的优惠及储值消费赠送
		for(ShiftPriceBean shiftPriceBean2:shiftPriceBeans){
			String pmname = "";
			double amount = 0;
			if(shiftPriceBean2.getPaytype() == 0 && shiftPriceBean2.getAmount() != 0){
				if(shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1){
					pmname = shiftPriceBean2.getPmname()+"优惠";
					// Storedpay is divided by 100 while amount is used as is. For example, amount
					// 50.00 and storedpay 4500 give a discount of 50.00 - 45.00 = 5.00.
					amount = shiftPriceBean2.getAmount() - shiftPriceBean2.getStoredpay()/100.00;
					if(amount == 0)
						continue;
				}else{
					if(shiftPriceBean2.getPmid() == 1003){
						pmname = "储值消费赠送";
						// Freepay is likewise scaled by 100, so 1250 prints as 12.50.
						amount = shiftPriceBean2.getFreepay()/100.0;
						if(amount == 0)
							continue;
					}else{
						// For other paytype 0 methods, the whole amount is reported as discount.
						pmname = shiftPriceBean2.getPmname();
						amount = shiftPriceBean2.getAmount();
					}
				}
			}
			if(shiftPriceBean2.getPaytype() == 1 && (shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1 || shiftPriceBean2.getPmid() == 1003) && shiftPriceBean2.getAmount() != 0){
				if(shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1){
					pmname = shiftPriceBean2.getPmname()+"优惠";
					amount = shiftPriceBean2.getAmount() - shiftPriceBean2.getStoredpay()/100.00;
					if(amount == 0)
						continue;
				}else{
					if(shiftPriceBean2.getPmid() == 1003){
						pmname = "储值消费赠送";
						amount = shiftPriceBean2.getFreepay()/100.0;
						if(amount == 0)
							continue;
					}
				}
			}
			if(amount != 0){
				// Names are cut to 16 characters for the 40-column text and to 12 for the
				// 32-column text. This leaves room for the amount.
				preferential.append(pmname.length()>16?pmname.substring(0, 16):pmname);
				String blankStr = ComputeUtil.getBlank((pmname.length()>16?pmname.substring(0, 16):pmname) +String.format("%.2f", amount), size);
				preferential.append(blankStr);
				preferential.append(String.format("%.2f", amount)+"\r\n");
				
				preferential58.append(pmname.length()>12?pmname.substring(0, 12):pmname);
				blankStr = ComputeUtil.getBlank((pmname.length()>12?pmname.substring(0, 12):pmname) +String.format("%.2f", amount), size58);
				preferential58.append(blankStr);
				preferential58.append(String.format("%.2f", amount)+"\r\n");
				
				// This adds into the DAO bean's total, so the 合计 line covers the DAO categories
				// plus these payment-method amounts.
				shiftPriceBean.setTotalDiscount(shiftPriceBean.getTotalDiscount()+amount);
			}
		}
		preferential.append("合计");
		String blankStr = ComputeUtil.getBlank("合计"+String.format("%.2f", shiftPriceBean.getTotalDiscount()), size);
		preferential.append(blankStr);
		preferential.append(String.format("%.2f", shiftPriceBean.getTotalDiscount())+"\r\n");
		
		preferential58.append("合计");
		blankStr = ComputeUtil.getBlank("合计"+String.format("%.2f", shiftPriceBean.getTotalDiscount()), size58);
		preferential58.append(blankStr);
		preferential58.append(String.format("%.2f", shiftPriceBean.getTotalDiscount())+"\r\n");
		//去除最后一个换行
		String preferential_ = "";
		String preferential58_ = "";
		// The 合计 line always ends with \r\n, so this strip always applies.
		if(preferential.toString().endsWith("\r\n")){
			preferential_ = preferential.substring(0, preferential.length()-2);
		}
		if(preferential58.toString().endsWith("\r\n")){
			preferential58_ = preferential58.substring(0, preferential58.length()-2);
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("preferential", preferential_);
		map.put("preferential58", preferential58_);
		return map;
	}
	
	/**
	 * 得到支付信息
	 * @param drawMoney 收银抽屉金额
	 * @param shiftPriceBeans 支付信息
	 * @return payinfo、payinfo58 支付汇总
	 */
	private Map<String,String> getPayInfo(double drawMoney,List<ShiftPriceBean> shiftPriceBeans){
		StringBuffer payinfo = new StringBuffer();//支付汇总
		StringBuffer payinfo58 = new StringBuffer();
		String blankStr = ComputeUtil.getBlank("收款方式", 18);
		payinfo.append("收款方式");
		payinfo.append(blankStr);
		// The blank is sized from count and amount together, so both fit within the second column.
		blankStr = ComputeUtil.getBlank("笔数金额", 22);
		payinfo.append("笔数");
		payinfo.append(blankStr);
		payinfo.append("金额");
		payinfo.append("\r\n");
		
		blankStr = ComputeUtil.getBlank("收款方式", 14);
		payinfo58.append("收款方式");
		payinfo58.append(blankStr);
		blankStr = ComputeUtil.getBlank("笔数金额", 18);
		payinfo58.append("笔数");
		payinfo58.append(blankStr);
		payinfo58.append("金额");
		payinfo58.append("\r\n");
		int totalCount = 0;
		double totalAmount = 0;
		boolean flag = false;
		for(ShiftPriceBean shiftPriceBean2:shiftPriceBeans){
			double amount = 0;
			String pmname = "";
			// For paytype 1, stored-value methods report only the stored part (storedpay / 100) as
			// received. Pmid 1003 reports amount minus freepay / 100. Everything else reports its
			// full amount.
			if(shiftPriceBean2.getPaytype() == 1){
				if(shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1){
					pmname = shiftPriceBean2.getPmname()+"实收";
					amount = shiftPriceBean2.getStoredpay()/100.00;
				}else{
					if(shiftPriceBean2.getPmid() == 1003){
						pmname = "储值消费实收";
						amount = shiftPriceBean2.getAmount()-shiftPriceBean2.getFreepay()/100.0;
					}else{
						pmname = shiftPriceBean2.getPmname();
						amount = shiftPriceBean2.getAmount();
					}
				}
				//将收银抽屉金额累加到现金支付中
				if(shiftPriceBean2.getPmtype() == 1 && !flag && drawMoney != 0){
					amount += drawMoney;
					shiftPriceBean2.setPayCount(shiftPriceBean2.getPayCount()+1);
					flag = true;
				}
			}if(shiftPriceBean2.getPaytype() == 0 && (shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1003)){
				if(shiftPriceBean2.getPmtype() == 4 || shiftPriceBean2.getPmid() == 1){
					pmname = shiftPriceBean2.getPmname()+"实收";
					amount = shiftPriceBean2.getStoredpay()/100.00;
				}else{
					if(shiftPriceBean2.getPmid() == 1003){
						pmname = "储值消费实收";
						amount = shiftPriceBean2.getAmount()-shiftPriceBean2.getFreepay()/100.0;
					}else{
						pmname = shiftPriceBean2.getPmname();
						amount = shiftPriceBean2.getAmount();
					}
				}
				//将收银抽屉金额累加到现金支付中
				if(shiftPriceBean2.getPmtype() == 1 && !flag && drawMoney != 0){
					amount += drawMoney;
					shiftPriceBean2.setPayCount(shiftPriceBean2.getPayCount()+1);
					flag = true;
				}
			}
			// Rows whose computed amount is 0 are left out of both the lines and the totals. A
			// cash row with amount 0 still prints once drawer money is added.
			if(amount != 0){
				totalCount += shiftPriceBean2.getPayCount();
				totalAmount += amount;
				// Names are cut to 9 characters for the 18-wide column and to 7 for the 14-wide
				// one.
				blankStr = ComputeUtil.getBlank(pmname.length()>9?pmname.substring(0, 9):pmname, 18);
				payinfo.append(pmname.length()>9?pmname.substring(0, 9):pmname);
				payinfo.append(blankStr);
				blankStr = ComputeUtil.getBlank(shiftPriceBean2.getPayCount()+String.format("%.2f", amount), 22);
				payinfo.append(shiftPriceBean2.getPayCount());
				payinfo.append(blankStr);
				payinfo.append(String.format("%.2f", amount));
				payinfo.append("\r\n");
				
				blankStr = ComputeUtil.getBlank(pmname.length()>7?pmname.substring(0, 7):pmname, 14);
				payinfo58.append(pmname.length()>7?pmname.substring(0, 7):pmname);
				payinfo58.append(blankStr);
				blankStr = ComputeUtil.getBlank(shiftPriceBean2.getPayCount()+String.format("%.2f", amount), 18);
				payinfo58.append(shiftPriceBean2.getPayCount());
				payinfo58.append(blankStr);
				payinfo58.append(String.format("%.2f", amount));
				payinfo58.append("\r\n");
			}
		}
		// No cash row took the drawer money, so it is printed as its own line with count 1. The
		// name comes from the first pmtype 1 payment. An empty result throws
		// IndexOutOfBoundsException.
		if(drawMoney != 0 && !flag){
			totalCount ++;
			totalAmount += drawMoney;
			//查询现金支付方式的名称
			Payment payment = (Payment) paymentDao.getPmtype(1).get(0);
			blankStr = ComputeUtil.getBlank(payment.getPmname(), 18);
			payinfo.append(payment.getPmname());
			payinfo.append(blankStr);
			blankStr = ComputeUtil.getBlank(1+String.format("%.2f", drawMoney), 22);
			payinfo.append(1);
			payinfo.append(blankStr);
			payinfo.append(String.format("%.2f", drawMoney));
			payinfo.append("\r\n");
			
			blankStr = ComputeUtil.getBlank(payment.getPmname(), 14);
			payinfo58.append(payment.getPmname());
			payinfo58.append(blankStr);
			blankStr = ComputeUtil.getBlank(1+String.format("%.2f", drawMoney), 18);
			payinfo58.append(1);
			payinfo58.append(blankStr);
			payinfo58.append(String.format("%.2f", drawMoney));
			payinfo58.append("\r\n");
		}
		blankStr = ComputeUtil.getBlank("合计", 18);
		payinfo.append("合计");
		payinfo.append(blankStr);
		// The total count sums pay counts of printed rows only, plus 1 for a standalone drawer
		// line.
		blankStr = ComputeUtil.getBlank(""+totalCount+String.format("%.2f", totalAmount), 22);
		payinfo.append(totalCount);
		payinfo.append(blankStr);
		payinfo.append(String.format("%.2f", totalAmount));
		payinfo.append("\r\n");
		
		blankStr = ComputeUtil.getBlank("合计", 14);
		payinfo58.append("合计");
		payinfo58.append(blankStr);
		blankStr = ComputeUtil.getBlank(""+totalCount+String.format("%.2f", totalAmount), 18);
		payinfo58.append(totalCount);
		payinfo58.append(blankStr);
		payinfo58.append(String.format("%.2f", totalAmount));
		payinfo58.append("\r\n");
		String payinfo_ = "";
		String payinfo58_ = "";
		// The 合计 line always ends with \r\n, so the trailing break is always removed.
		if(payinfo.toString().endsWith("\r\n")){
			payinfo_ = payinfo.substring(0, payinfo.length()-2);
		}
		if(payinfo58.toString().endsWith("\r\n")){
			payinfo58_ = payinfo58.substring(0, payinfo58.length()-2);
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("payinfo", payinfo_);
		map.put("payinfo58", payinfo58_);
		return map;
	}

}
