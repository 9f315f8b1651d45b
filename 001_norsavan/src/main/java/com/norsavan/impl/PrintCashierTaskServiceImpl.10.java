package com.norsavan.impl;
import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Userinfo;
import com.norsavan.service.PrintCashierTaskService;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {

	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private BillrecoverlogDao billrecoverlogDao;
	@Autowired
	private WithdrawmoneyDao withdrawmoneyDao;

	/**
	 * Builds the closing-shift report text in the wide and the narrow receipt
	 * layouts, returned under "closeshiftinfo" and "closeshiftinfo58".
	 */
	private Map<String, String> getCloseShiftInfo(Billshift shift, Userinfo userinfo, List<CityPaymentForShift> cityPayments,
			ShiftPriceBean shiftPriceBean, double billReceivedAverage, double memberReceivedAverage,
			SimpleDateFormat sf, Map<String, List<Integer>> userMap, int isprintsummary){
		StringBuffer closeshiftinfo = new StringBuffer();
		StringBuffer closeshiftinfo58 = new StringBuffer();

		// The wide layout is 40 columns and puts two label/value pairs on each line with padding
		// between them. The narrow layout is 32 columns with one pair per line.
		int size = 40;
		int size58 = 32;
		// One parameter map is shared by the unpaid, float/large-note and reversal queries, so all
		// of them filter on the same shift, user, user-shift list and summary flag.
		Map<String, Object> jMap = new HashMap<String, Object>();
		jMap.put("paydate", shift.getPaydate());
		jMap.put("payshift", shift.getShift());
		jMap.put("payuser", userinfo.getEpid());
		jMap.put("usershiftList", userMap);
		jMap.put("isprintsummary", isprintsummary);
		// The amount can come back null and is printed as 0.00 in that case. The count is a
		// primitive int.
		Double unpaidamount = billlistDao.getUnpaidAmountByShift(jMap);
		int unpaidCount = billlistDao.getUnpaidCountByShift(jMap);
		double beiyongjin = 0;
		List<ShiftPriceBean> shiftPriceBeans = withdrawmoneyDao.getForShiftReport(jMap);
		/*判断是否有反结账*/
		int counterCount = billrecoverlogDao.getByShift(jMap);

		/*是否有会员充值*/
		double memberMoney = 0;
		int memberCount = 0;
		double memberMoney1 = 0;
		int memberCount1 = 0;

		// A positive amount counts as a member recharge. Zero or negative amounts count as
		// reversals. For example, amounts 100, -30 and 50 give a recharge total of 150.00 and a
		// reversal total of -30, which prints as 30.00.
		for(CityPaymentForShift model:cityPayments){
			if(model.getAmount()>0){
				memberMoney+=model.getAmount();
				memberCount+= model.getPaycount();
			}else{
				memberMoney1+=model.getAmount();
				memberCount1+= model.getPaycount();
			}
		}
		// 备用金
		for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
			// If several entries have wmtype 2, the last one wins. If none has it, the float stays
			// at 0.
			if (shiftPriceBean2.getWmtype() == 2) {
				beiyongjin = shiftPriceBean2.getWmAmount();
			}
		}

		// 是否有取大钞
		double qudachao = 0;
		int qudachaoCount = 0;
		for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
			if (shiftPriceBean2.getWmtype() == 1) {
				qudachao = shiftPriceBean2.getWmAmount();
			}
		}
		// The count is taken from the last wmtype 1 entry, the same entry that supplied the amount
		// above, so the printed amount and count stay paired.
		for (ShiftPriceBean shiftPriceBean2 : shiftPriceBeans) {
			if (shiftPriceBean2.getWmtype() == 1) {
				qudachaoCount = shiftPriceBean2.getWmCount();
			}
		}

		// A null userMap gives the single-cashier header with cashier, shift, times and unpaid
		// bills. A non-null userMap gives only the print operator and the current time.
		if(userMap == null){
			/*收银人*/
			closeshiftinfo.append("收银员:");
			closeshiftinfo.append(userinfo.getEpno());
			closeshiftinfo.append(userinfo.getEpname());
			// The padding is computed from the full text of the line. Any change to a label or
			// value here must be made in the appended text too, or the columns shift.
			String blankStr = ComputeUtil.getBlank("收银员:"+userinfo.getEpno()+userinfo.getEpname()+"班次"+shift.getShift(), size);
			closeshiftinfo.append(blankStr);
			closeshiftinfo.append("班次:");
			closeshiftinfo.append(shift.getShift());
			closeshiftinfo.append("\r\n");
			/*开班时间*/
			closeshiftinfo.append("开班时间:");
			closeshiftinfo.append(sf.format(shift.getIntime()));
			closeshiftinfo.append("\r\n");
			/*交班时间*/
			closeshiftinfo.append("交班时间:");
			// When useepid is -999 the hand-over time is left blank and the reversal count is
			// forced to 0.
			if(shift.getUseepid() != -999)
				closeshiftinfo.append(sf.format(shift.getOuttime()));
			else{
				// This reset must happen before counterCount is printed further down. Both layouts
				// read the same variable.
				counterCount = 0;
				closeshiftinfo.append("");
			}
			closeshiftinfo.append("\r\n");
			/*未结账单数*/
			closeshiftinfo.append("未结账单笔数:");
			closeshiftinfo.append(unpaidCount);
			blankStr = ComputeUtil.getBlank("未结账单笔数:"+unpaidCount+"未结账单金额:"+String.format("%.2f", unpaidamount==null?0:unpaidamount), size);
			closeshiftinfo.append(blankStr);
			closeshiftinfo.append("未结账单金额:");
			closeshiftinfo.append(String.format("%.2f", unpaidamount==null?0:unpaidamount));
		}else{
			closeshiftinfo.append("打印操作员:");
			closeshiftinfo.append(userinfo.getEpno() + userinfo.getEpname());
			closeshiftinfo.append("\r\n");
			closeshiftinfo.append("打印时间:");
			closeshiftinfo.append(sf.format(new Date()));
		}
		// This ends the last header line of whichever branch ran above.
		closeshiftinfo.append("\r\n");
		/*营业总额*/
		closeshiftinfo.append("营业总额:");
		// Every amount is formatted with two decimals, so 12.5 prints as "12.50".
		closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getTurnover()));
		String blankStr = ComputeUtil.getBlank("营业总额:"+String.format("%.2f", shiftPriceBean.getTurnover())+"实收总额:"+String.format("%.2f", shiftPriceBean.getReceived()), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("实收总额:");
		closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getReceived()));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("总桌数:");
		closeshiftinfo.append(shiftPriceBean.getBillcount());
		blankStr = ComputeUtil.getBlank("总桌数:"+shiftPriceBean.getBillcount()+"桌均消费："+String.format("%.2f", shiftPriceBean.getBillAverage()), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("桌均消费:");
		closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getBillAverage()));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("总人数:");
		closeshiftinfo.append(shiftPriceBean.getMember());
		blankStr = ComputeUtil.getBlank("总人数:"+shiftPriceBean.getMember()+"人均消费:"+String.format("%.2f", shiftPriceBean.getMemberAverage()), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("人均消费:");
		closeshiftinfo.append(String.format("%.2f", shiftPriceBean.getMemberAverage()));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("实收桌均:");
		closeshiftinfo.append(String.format("%.2f", billReceivedAverage));
		blankStr = ComputeUtil.getBlank("实收桌均:"+String.format("%.2f", billReceivedAverage)+"实收人均:"+String.format("%.2f", memberReceivedAverage), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("实收人均:");
		closeshiftinfo.append(String.format("%.2f", memberReceivedAverage));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("反结账次数:");
		closeshiftinfo.append(counterCount);
		blankStr = ComputeUtil.getBlank("反结账次数:"+counterCount+"备用金:"+String.format("%.2f", beiyongjin), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("备用金:");
		closeshiftinfo.append(String.format("%.2f", beiyongjin));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("取大钞次数:");
		closeshiftinfo.append(qudachaoCount);
		blankStr = ComputeUtil.getBlank("取大钞次数:"+qudachaoCount+"取大钞金额:"+String.format("%.2f", qudachao), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("取大钞金额:");
		closeshiftinfo.append(String.format("%.2f", qudachao));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("会员充值笔数:");
		closeshiftinfo.append(memberCount);
		blankStr = ComputeUtil.getBlank("会员充值笔数:"+memberCount+"会员充值金额:"+String.format("%.2f", memberMoney), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("会员充值金额:");
		closeshiftinfo.append(String.format("%.2f", memberMoney));
		closeshiftinfo.append("\r\n");
		closeshiftinfo.append("充值撤销笔数:");
		closeshiftinfo.append(memberCount1);
		// Reversal amounts are summed as zero or negative values, so they are printed as absolute
		// values.
		blankStr = ComputeUtil.getBlank("充值撤销笔数:"+memberCount1+"充值撤销金额:"+String.format("%.2f", Math.abs(memberMoney1)), size);
		closeshiftinfo.append(blankStr);
		closeshiftinfo.append("充值撤销金额:");
		closeshiftinfo.append(String.format("%.2f", Math.abs(memberMoney1)));
		closeshiftinfo.append("\r\n");
		
		
		if(userMap == null){
			/*收银人*/
			blankStr = ComputeUtil.getBlank("收银员:"+userinfo.getEpno()+" "+userinfo.getEpname(), size58);
			// The narrow layout appends the label, then the padding, then the value. This pushes
			// the value toward the right edge of the 32-column line.
			closeshiftinfo58.append("收银员:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(userinfo.getEpno()+" ");
			closeshiftinfo58.append(userinfo.getEpname());
			closeshiftinfo58.append("\r\n");
			blankStr = ComputeUtil.getBlank("班次:"+shift.getShift(), size58);
			closeshiftinfo58.append("班次:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(shift.getShift());
			closeshiftinfo58.append("\r\n");
			/*开班时间*/
			blankStr = ComputeUtil.getBlank("开班时间:"+sf.format(shift.getIntime()), size58);
			closeshiftinfo58.append("开班时间:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(sf.format(shift.getIntime()));
			closeshiftinfo58.append("\r\n");
			/*交班时间*/
			if(shift.getUseepid() != -999){
				blankStr = ComputeUtil.getBlank("交班时间:"+sf.format(shift.getOuttime()), size58);
				closeshiftinfo58.append("交班时间:");
				closeshiftinfo58.append(blankStr);
				closeshiftinfo58.append(sf.format(shift.getOuttime()));
			}
			else{
				// counterCount is already zero from the wide block, so both layouts print the same
				// reversal count.
				counterCount = 0;
				blankStr = ComputeUtil.getBlank("交班时间:", size58);
				closeshiftinfo58.append("交班时间:");
				closeshiftinfo58.append(blankStr);
				closeshiftinfo58.append("");
			}
			closeshiftinfo58.append("\r\n");
			/*未结账单数*/
			blankStr = ComputeUtil.getBlank("未结账单笔数:"+unpaidCount, size58);
			closeshiftinfo58.append("未结账单笔数:");
			closeshiftinfo58.append(blankStr);
			closeshiftinfo58.append(unpaidCount);
			closeshiftinfo58.append("\r\n");
			/*未结账单金额*/
			blankStr = ComputeUtil.getBlank("未结账单金额:"+String.format("%.2f", unpaidamount==null?0:unpaidamount), size58);
			closeshiftinfo58.append("未结账单金额:");
			closeshiftinfo58.append(blankStr);
			// The narrow layout applies the same null-to-zero rule to the unpaid amount as the
			// wide one.
			closeshiftinfo58.append(String.format("%.2f", unpaidamount==null?0:unpaidamount));
		}else{
			closeshiftinfo58.append("打印操作员:");
			closeshiftinfo58.append(userinfo.getEpno() + userinfo.getEpname());
			closeshiftinfo58.append("\r\n");
			closeshiftinfo58.append("打印时间:");
			// The print time is taken at the moment of building the text, not from the shift
			// record.
			closeshiftinfo58.append(sf.format(new Date()));
		}
		closeshiftinfo58.append("\r\n");
		/*营业总额*/
		blankStr = ComputeUtil.getBlank("营业总额:"+String.format("%.2f", shiftPriceBean.getTurnover()), size58);
		closeshiftinfo58.append("营业总额:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getTurnover()));
		closeshiftinfo58.append("\r\n");
		/*实收总额*/
		blankStr = ComputeUtil.getBlank("实收总额:"+String.format("%.2f", shiftPriceBean.getReceived()), size58);
		closeshiftinfo58.append("实收总额:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getReceived()));
		closeshiftinfo58.append("\r\n");
		/*总桌数*/
		blankStr = ComputeUtil.getBlank("总桌数:"+shiftPriceBean.getBillcount(), size58);
		closeshiftinfo58.append("总桌数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(shiftPriceBean.getBillcount());
		closeshiftinfo58.append("\r\n");
		/*桌均消费*/
		blankStr = ComputeUtil.getBlank("桌均消费:"+String.format("%.2f", shiftPriceBean.getBillAverage()), size58);
		closeshiftinfo58.append("桌均消费:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getBillAverage()));
		closeshiftinfo58.append("\r\n");
		/*总人数*/
		blankStr = ComputeUtil.getBlank("总人数:"+shiftPriceBean.getMember(), size58);
		closeshiftinfo58.append("总人数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(shiftPriceBean.getMember());
		closeshiftinfo58.append("\r\n");
		/*人均消费*/
		blankStr = ComputeUtil.getBlank("人均消费:"+String.format("%.2f", shiftPriceBean.getMemberAverage()), size58);
		closeshiftinfo58.append("人均消费:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", shiftPriceBean.getMemberAverage()));
		closeshiftinfo58.append("\r\n");
		/*实收桌均*/
		blankStr = ComputeUtil.getBlank("实收桌均:"+String.format("%.2f", billReceivedAverage), size58);
		closeshiftinfo58.append("实收桌均:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", billReceivedAverage));
		closeshiftinfo58.append("\r\n");
		/*实收人均*/
		blankStr = ComputeUtil.getBlank("实收人均:"+String.format("%.2f", memberReceivedAverage), size58);
		closeshiftinfo58.append("实收人均:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", memberReceivedAverage));
		closeshiftinfo58.append("\r\n");
		/*反结账次数*/
		blankStr = ComputeUtil.getBlank("反结账次数:"+counterCount, size58);
		closeshiftinfo58.append("反结账次数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(counterCount);
		closeshiftinfo58.append("\r\n");
		/*备用金*/
		blankStr = ComputeUtil.getBlank("备用金:"+String.format("%.2f", beiyongjin), size58);
		closeshiftinfo58.append("备用金:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", beiyongjin));
		closeshiftinfo58.append("\r\n");
		/*取大钞次数*/
		blankStr = ComputeUtil.getBlank("取大钞次数:"+qudachaoCount, size58);
		closeshiftinfo58.append("取大钞次数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(qudachaoCount);
		closeshiftinfo58.append("\r\n");
		/*取大钞金额*/
		blankStr = ComputeUtil.getBlank("取大钞金额:"+String.format("%.2f", qudachao), size58);
		closeshiftinfo58.append("取大钞金额:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", qudachao));
		closeshiftinfo58.append("\r\n");
		/*会员充值笔数*/
		blankStr = ComputeUtil.getBlank("会员充值笔数:"+memberCount, size58);
		closeshiftinfo58.append("会员充值笔数:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(memberCount);
		closeshiftinfo58.append("\r\n");
		/*会员充值金额*/
		blankStr = ComputeUtil.getBlank("会员充值金额:"+String.format("%.2f", memberMoney), size58);
		closeshiftinfo58.append("会员充值金额:");
		closeshiftinfo58.append(blankStr);
		closeshiftinfo58.append(String.format("%.2f", memberMoney));
		closeshiftinfo58.append("\r\n");
		// Callers read the two layouts under the keys "closeshiftinfo" and "closeshiftinfo58".
		// Every line, including the last, ends with CRLF.
		Map<String, String> map = new HashMap<String, String>();
		map.put("closeshiftinfo", closeshiftinfo.toString());
		map.put("closeshiftinfo58", closeshiftinfo58.toString());
		return map;
	}
}
