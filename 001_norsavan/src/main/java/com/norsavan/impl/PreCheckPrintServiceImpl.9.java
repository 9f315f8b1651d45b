package com.norsavan.impl;

import com.norsavan.bean.BenefitVO;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.service.BenefitService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.PreCheckPrintService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {

  @Resource(name = "billPriceServiceImpl")
  private BillPriceService billPriceService;

  @Autowired
  private BenefitService benefitService;

  /**
   * Builds the repeat-purchase discount lines for three receipt layouts: a 40-wide line with a
   * 16-character name column, and two 32-wide lines with a 12-character name column. All three
   * strings are empty unless the bill has a positive repeat-purchase amount and iszaimai is
   * nonzero.
   */
  private Map<String, String> getBuyagainPreferential(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, int iszaimai,
      List<Map<String, Object>> benefitList) {
    Map<String, String> buyagainPriceMap = new HashMap<>(); //复购优惠

    String buyagainStr = "";
    String buyagainStr58 = "";
    String buyagainStr582 = "";
    if (billlist.getBuyagainamount() > 0 && iszaimai != 0) {
      // The benefit list is looked up and computed only when the caller passed none.
      if (Utils.isListNull(benefitList)) {
        benefitList = new ArrayList<>();
        List<BenefitVO> benefitVOList = benefitService.getBuyagainList(table.getTableno(), String.valueOf(billlist.getMembertypeid()));
        benefitList = billPriceService.doBuyagainBenefitList(benefitList, benefitVOList, billdetailedlists);
      }

      if (!Utils.isListNull(benefitList)) {
        for (Map<String, Object> map : benefitList) {
          int programtype = (int) map.get("programtype");
          // Only programtype 2 entries are printed; all others are skipped.
          if (programtype == 2) {
            String programname = (String) map.get("programname");
            String discountprice = String.format("%.2f", map.get("discountprice"));

            // Entries are separated by CRLF, so the first entry has no leading break.
            if (!Utils.isNullOrEmpty(buyagainStr))
              buyagainStr += "\r\n";
            // A longer name is cut at the column width, and the rest of the name goes on the
            // following lines.
            buyagainStr += PrintUtils.getLineStr(programname.length() > 16 ? programname.substring(0, 16) : programname, discountprice, 40);
            if (programname.length() > 16) {
              buyagainStr += "\r\n";
              String programnameNew = getLongProgramname(programname, 16);
              buyagainStr += programnameNew;
            }

            if (!Utils.isNullOrEmpty(buyagainStr58))
              buyagainStr58 += "\r\n";
            buyagainStr58 += PrintUtils.getLineStr(programname.length() > 12 ? programname.substring(0, 12) : programname, discountprice, 32);
            if (programname.length() > 12) {
              buyagainStr58 += "\r\n";
              String programnameNew = getLongProgramname(programname, 12);
              buyagainStr58 += programnameNew;
            }

            if (!Utils.isNullOrEmpty(buyagainStr582))
              buyagainStr582 += "\r\n";
            buyagainStr582 += PrintUtils.getZHLineStr(programname.length() > 12 ? programname.substring(0, 12) : programname, discountprice, 32);
            if (programname.length() > 12) {
              buyagainStr582 += "\r\n";
              String programnameNew = getLongProgramname(programname, 12);
              buyagainStr582 += programnameNew;
            }
          }
        }
      }
    }

    buyagainPriceMap.put("buyagainStr", buyagainStr);
    buyagainPriceMap.put("buyagainStr58", buyagainStr58);
    buyagainPriceMap.put("buyagainStr582", buyagainStr582);

    return buyagainPriceMap;
  }

  /**
   * Returns the part of programname after the first length characters, split into CRLF-separated
   * chunks of length. Example with length 12 and a 40-character name: the 28-character remainder
   * becomes lines of 12, 12 and 4.
   */
  private String getLongProgramname(String programname, int length) {
    String sub = programname.substring(length);
    String programnameNew = "";
    if (sub.length() > length) {
      int linenum = sub.length() / length;
      String subnew = sub;
      String otherstr = "";
      for (int m = 0; m <= linenum; m++) {
        if (m == linenum) {
          programnameNew += subnew;
        } else {
          otherstr = subnew.substring(0, length);
          subnew = subnew.substring(length);
          programnameNew += otherstr + "\r\n";
        }
      }
    } else {
      programnameNew = sub;
    }

    return programnameNew;
  }

  /**
   * Fills the owed and paid amounts for the pre-check receipt. With no payments, paid is 0 and
   * owed is the full totalconsume.
   */
  private void getOwedamountByDiscount(Billlist billlist, List<PaymentListReq> paymentlist, HeadData headData) {
    double paidamount = 0, owedamount = billlist.getTotalconsume();
    if (!Utils.isListNull(paymentlist)) {
      double alipayprice = billlist.getAlipayprice();
      double couponsprice = billlist.getCouponsprice();
      double membercouponsprice = billlist.getMembercouponsprice();
      double papercouponsprice = billlist.getPapercouponsprice();
      double integralcashprice = billlist.getIntegralcashprice();

      // -1 marks a discount kind that is not set on the bill
      double discount = alipayprice != -1 ? alipayprice :
          couponsprice != -1 ? couponsprice :
              membercouponsprice != -1 ? membercouponsprice :
                  papercouponsprice != -1 ? papercouponsprice : integralcashprice;

      // The calculation works on property copies of the payments.
      List<PaymentListReq> paymentlist_c = new ArrayList<>();
      for (PaymentListReq pay : paymentlist) {
        PaymentListReq pay_c = new PaymentListReq();
        BeanUtils.copyProperties(pay, pay_c);
        paymentlist_c.add(pay_c);
      }
      // With no discount kind set, paid is the plain sum of all payments.
      if (discount == -1) {
        for (PaymentListReq pay : paymentlist_c) {
          paidamount = ComputeUtil.add(paidamount, pay.getPrice());
        }
        owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);

      } else {
        List<PaymentListReq> paymentlist_b = new ArrayList<>();

        // Collects the payments that match every discount kind set on the bill, although discount
        // holds only the first kind found.
        if (alipayprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> (i.getPmid() == 1 || i.getPmid() == 9) && i.getPmtype() == 3).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }
        if (couponsprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> i.getPmid() == 7 && i.getPmtype() == 4).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }
        if (membercouponsprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> i.getPmid() == 1002 && i.getPmtype() == 2).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }
        if (papercouponsprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> i.getPmtype() == 8).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }
        if (integralcashprice != -1) {
          List<PaymentListReq> collect = paymentlist_c.stream().filter(i -> i.getPmid() == 1001 && i.getPmtype() == 2).collect(Collectors.toList());
          paymentlist_b.addAll(collect);
        }

        if (!Utils.isListNull(paymentlist_b)) {
          double paidamount_d = 0;
          for (PaymentListReq pay : paymentlist_b) {
            paidamount_d = ComputeUtil.add(paidamount_d, pay.getPrice());
          }

          // When those payments cover the discount, only the discount amount counts toward paid.
          // Example: payments 100, discount-type payments 30, discount 20 gives paid = 100 - 30 +
          // 20 = 90.
          if (paidamount_d >= discount) {
            for (PaymentListReq pay : paymentlist_c) {
              paidamount = ComputeUtil.add(paidamount, pay.getPrice());
            }
            paidamount = ComputeUtil.add(ComputeUtil.sub(paidamount, paidamount_d), discount);
            owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);

          } else {
            for (PaymentListReq pay : paymentlist_c) {
              paidamount = ComputeUtil.add(paidamount, pay.getPrice());
            }
            owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);
          }
        } else {
          for (PaymentListReq pay : paymentlist_c) {
            paidamount = ComputeUtil.add(paidamount, pay.getPrice());
          }
          owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);
        }
      }

      if (owedamount <= 0 && billlist.getPaylines() > 0 && discount != -1) {
        for (PaymentListReq pay : paymentlist_c) {
          paidamount = ComputeUtil.add(paidamount, pay.getPrice());
        }
        owedamount = ComputeUtil.sub(billlist.getTotalconsume(), paidamount);
      }
    }
    // A negative owed amount prints as 0.00, while paid is printed unclamped.
    headData.setOwedamount(owedamount < 0 ? "0.00" : String.format("%.2f", owedamount));
    headData.setPaidamount(String.format("%.2f", paidamount));
  }
}
