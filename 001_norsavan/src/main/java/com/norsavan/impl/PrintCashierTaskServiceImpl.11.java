package com.norsavan.impl;

import com.norsavan.bean.ShiftPriceBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.model.Billshift;
import com.norsavan.service.PrintCashierTaskService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {

    @Autowired
    private BilldetailedDao billdetailedDao;

    @Autowired
    private BillDao billDao;

    @Autowired
    private MembergradeDao membergradeDao;

    /**
     * @Method: getOtherConsumeInfo
     * @Description: 厨打数据和其他费用消费数据
     */
    private Map<String, String> getOtherConsumeInfo(Billshift shift, String teaFee, String serviceFee,
                                                    Map<String, List<Integer>> usershiftList, int isprintsummary, Integer datatype) {
        // Builds the same report twice, one copy padded to 40 columns and one to 32, and returns
        // them under "otherconsume" and "otherconsume58". Both buffers must get the same rows in
        // the same order.
        int size = 40;
        int size58 = 32;
        StringBuffer otherconsume = new StringBuffer();
        StringBuffer otherconsume58 = new StringBuffer();
        Map<String, Object> jMap = new HashMap<>();
        jMap.put("paydate", shift.getPaydate());
        jMap.put("payshift", shift.getShift());
        jMap.put("payuser", shift.getUseepid());
        jMap.put("usershiftList", usershiftList);
        jMap.put("isprintsummary", isprintsummary);
        // A null datatype is sent to every query as 0. The same parameter map is shared by all the
        // queries below.
        jMap.put("datatype", datatype == null ? 0 : datatype);


        List<ShiftPriceBean> shiftPriceBeans = billdetailedDao.getForShiftReport(jMap);
        List<ShiftPriceBean> shiftPriceBeans2 = new ArrayList<>();
        shiftPriceBeans2 = billdetailedDao.getRpjiajiaamountForShiftReport(jMap);//获得加价菜的总金额

        Map<String, Object> teaMap = billDao.getTeaAmountForShiftReport(jMap);
        double teaAmount = 0; // 茶位费总金额
        int teacount = 0; // 茶位费次数
        // Amount and count are taken only when both are non-null. Otherwise both stay 0, and the
        // tea row is not printed.
        if (teaMap.get("teaamount") != null && teaMap.get("teacount") != null) {
            teaAmount = Double.parseDouble(teaMap.get("teaamount").toString());
            teacount = Integer.parseInt(teaMap.get("teacount").toString());
        }

        Map<String, Object> serviceMap = billDao.getServiceAmountForShiftReport(jMap);
        double serviceAmount = 0; // 服务费总金额
        int servicecount = 0; // 服务费次数
        // Same rule as for tea: a null amount or count leaves both at 0.
        if (serviceMap.get("serviceamount") != null && serviceMap.get("servicecount") != null) {
            serviceAmount = Double.parseDouble(serviceMap.get("serviceamount").toString());
            servicecount = Integer.parseInt(serviceMap.get("servicecount").toString());
        }


        Map<String, Object> nocunsumeMap = billDao.getNoConsumeAmountForShiftReport(jMap);
        double nocunsumeAmount = 0; // 营业外收入额外总金额
        int nocunsumecount = 0; // 营业外收入额外次数
        // Same rule as for tea: a null amount or count leaves both at 0.
        if (nocunsumeMap.get("nocunsumeamount") != null && nocunsumeMap.get("nocunsumecount") != null) {
            nocunsumeAmount = Double.parseDouble(nocunsumeMap.get("nocunsumeamount").toString());
            nocunsumecount = Integer.parseInt(nocunsumeMap.get("nocunsumecount").toString());
        }

        // The header uses fixed blanks of 18 and 22 in both copies, not the 40 and 32 widths used
        // for the rows.
        String blankStr = ComputeUtil.getBlank("项目", 18);
        otherconsume.append("项目");
        otherconsume.append(blankStr);
        blankStr = ComputeUtil.getBlank("笔数金额", 22);
        otherconsume.append("笔数");
        otherconsume.append(blankStr);
        otherconsume.append("金额");
        otherconsume.append("\r\n");
        blankStr = ComputeUtil.getBlank("项目", 18);
        otherconsume58.append("项目");
        otherconsume58.append(blankStr);
        blankStr = ComputeUtil.getBlank("笔数金额", 22);
        otherconsume58.append("笔数");
        otherconsume58.append(blankStr);
        otherconsume58.append("金额");
        otherconsume58.append("\r\n");
        double totalPricea = 0; // 要计入营业额的数据
        for (ShiftPriceBean shiftPriceBean : shiftPriceBeans) {
            // Each row's amount is rounded to two places before it is added, so the total matches
            // the printed figures. For example, 12.345 prints and sums as 12.35 (String.format
            // rounds half up).
            totalPricea += Double.valueOf(String.format("%.2f", shiftPriceBean.getTotalPricea()));

            // Add-on dish amounts whose rcname1 equals this row's rcname go into the total only
            // and never into the row's printed amount. They are added even when the row itself is
            // skipped for a zero amount.
            for (ShiftPriceBean model : shiftPriceBeans2) {
                if (model.getRcname1().equals(shiftPriceBean.getRcname())) {
                    totalPricea += model.getRpjiajiaamount();
                }
            }

            // 厨打数据
            if (shiftPriceBean.getTotalPricea() != 0) {
                // Names are cut to 16 characters here and to 12 in the narrow copy. The blank is
                // computed from the cut name plus the amount, so it must use the same cut as the
                // text that is appended.
                otherconsume.append(shiftPriceBean.getRcname().length() > 16 ? shiftPriceBean.getRcname().substring(0, 16)
                        : shiftPriceBean.getRcname());
                blankStr = ComputeUtil.getBlank((shiftPriceBean.getRcname().length() > 16 ? shiftPriceBean.getRcname().substring(0, 16)
                        : shiftPriceBean.getRcname()) + String.format("%.2f", shiftPriceBean.getTotalPricea()), size);
                otherconsume.append(blankStr);
                otherconsume.append(String.format("%.2f", shiftPriceBean.getTotalPricea()));
                otherconsume.append("\r\n");

                otherconsume58.append(shiftPriceBean.getRcname().length() > 12 ? shiftPriceBean.getRcname().substring(0, 12)
                        : shiftPriceBean.getRcname());
                blankStr = ComputeUtil.getBlank((shiftPriceBean.getRcname().length() > 12 ? shiftPriceBean.getRcname().substring(0, 12)
                        : shiftPriceBean.getRcname()) + String.format("%.2f", shiftPriceBean.getTotalPricea()), size58);
                otherconsume58.append(blankStr);
                otherconsume58.append(String.format("%.2f", shiftPriceBean.getTotalPricea()));
                otherconsume58.append("\r\n");
            }
        }

        // 茶位费
        if (teaAmount != 0) {
            otherconsume.append(teaFee);
            blankStr = ComputeUtil.getBlank(teaFee + teacount, size);
            otherconsume.append(blankStr);
            otherconsume.append(teacount);
            blankStr = ComputeUtil.getBlank(teacount + String.format("%.2f", teaAmount), size);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", teaAmount));
            otherconsume.append("\r\n");

            otherconsume58.append(teaFee);
            blankStr = ComputeUtil.getBlank(teaFee + teacount, size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(teacount);
            blankStr = ComputeUtil.getBlank(teacount + String.format("%.2f", teaAmount), size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", teaAmount));
            otherconsume58.append("\r\n");
            // Tea, service, non-operating income and card upgrades all add to the same total as
            // the dish rows.
            totalPricea += teaAmount;
        }

        // 服务费
        if (serviceAmount != 0) {
            otherconsume.append(serviceFee);
            blankStr = ComputeUtil.getBlank(serviceFee + servicecount, size);
            otherconsume.append(blankStr);
            otherconsume.append(servicecount);
            blankStr = ComputeUtil.getBlank(servicecount + String.format("%.2f", serviceAmount), size);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", serviceAmount));
            otherconsume.append("\r\n");

            otherconsume58.append(serviceFee);
            blankStr = ComputeUtil.getBlank(serviceFee + servicecount, size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(servicecount);
            blankStr = ComputeUtil.getBlank(servicecount + String.format("%.2f", serviceAmount), size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", serviceAmount));
            otherconsume58.append("\r\n");
            totalPricea += serviceAmount;
        }

        // 营业外收入额外
        if (nocunsumeAmount != 0) {
            otherconsume.append("营业外收入");
            blankStr = ComputeUtil.getBlank("营业外收入" + nocunsumecount, size);
            otherconsume.append(blankStr);
            otherconsume.append(nocunsumecount);
            blankStr = ComputeUtil.getBlank(nocunsumecount + String.format("%.2f", nocunsumeAmount), size);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", nocunsumeAmount));
            otherconsume.append("\r\n");

            otherconsume58.append("营业外收入");
            blankStr = ComputeUtil.getBlank("营业外收入" + nocunsumecount, size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(nocunsumecount);
            blankStr = ComputeUtil.getBlank(nocunsumecount + String.format("%.2f", nocunsumeAmount), size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", nocunsumeAmount));
            otherconsume58.append("\r\n");
            totalPricea += nocunsumeAmount;
        }

        // 会员卡升级
        Map<String, Object> mscbMap = membergradeDao.getMemberShipLevelChg(jMap);
        // The upgrade amount is parsed from its string form each time it is used. The row is
        // printed and counted only when that amount is nonzero.
        if (Double.parseDouble(mscbMap.get("chgamount").toString()) != 0) {
            otherconsume.append("会员卡升级金额");
            blankStr = ComputeUtil.getBlank("会员卡升级金额" + mscbMap.get("count"), size);
            otherconsume.append(blankStr);
            otherconsume.append(mscbMap.get("count"));
            blankStr = ComputeUtil.getBlank(mscbMap.get("count") + String.format("%.2f", Double.parseDouble(mscbMap.get("chgamount").toString())),
                    size);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", Double.parseDouble(mscbMap.get("chgamount").toString())));
            otherconsume.append("\r\n");

            otherconsume58.append("会员卡升级金额");
            blankStr = ComputeUtil.getBlank("会员卡升级金额" + mscbMap.get("count"), size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(mscbMap.get("count"));
            blankStr = ComputeUtil.getBlank(mscbMap.get("count") + String.format("%.2f", Double.parseDouble(mscbMap.get("chgamount").toString())),
                    size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", Double.parseDouble(mscbMap.get("chgamount").toString())));
            otherconsume58.append("\r\n");
            totalPricea += Double.parseDouble(mscbMap.get("chgamount").toString());
        }

        // 合计
        if (totalPricea != 0) {
            otherconsume.append("合计");
            blankStr = ComputeUtil.getBlank("合计" + String.format("%.2f", totalPricea), size);
            otherconsume.append(blankStr);
            otherconsume.append(String.format("%.2f", totalPricea));
            otherconsume.append("\r\n");

            otherconsume58.append("合计");
            blankStr = ComputeUtil.getBlank("合计" + String.format("%.2f", totalPricea), size58);
            otherconsume58.append(blankStr);
            otherconsume58.append(String.format("%.2f", totalPricea));
            otherconsume58.append("\r\n");
        }

        String otherconsume_ = ""; // 厨打数据和其他费用消费
        String otherconsume58_ = ""; // 厨打数据和其他费用消费

        // The header always ends the buffer with a line break, so this always cuts the last CRLF
        // and the result is never empty. The header is the least it can hold.
        if (otherconsume.toString().endsWith("\r\n")) {
            otherconsume_ = otherconsume.substring(0, otherconsume.length() - 2);
        }

        if (otherconsume58.toString().endsWith("\r\n")) {
            otherconsume58_ = otherconsume58.substring(0, otherconsume58.length() - 2);
        }
        Map<String, String> map = new HashMap<>();
        map.put("otherconsume", otherconsume_);
        map.put("otherconsume58", otherconsume58_);
        return map;
    }


}
